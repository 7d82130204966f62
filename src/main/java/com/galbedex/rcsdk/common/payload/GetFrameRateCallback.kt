/*
 * Reads the frame rate from a camera reply. It checks for null and a 46-byte minimum after
 * camera.getValidData, then removes the offset of 100 stored in byte 6.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class GetFrameRateCallback(
    val callback: CompletionCallbackWith<Int>, val camera: C20Camera
) : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        if (result == null) {
            callback.onFailure(DataAbortException())
            return
        }
        val data = camera.getValidData(result)
        // The same 46-byte minimum is used for all encoding values.
        if (data.size < 46) {
            callback.onFailure(DataAbortException())
            return
        }
        // Raw 130 gives 30. Raw values from 0 to 99 produce negative results, which are passed on
        // as they are.
        val frameRate = (data[6].toInt() and 0xff) - 100
        callback.onSuccess(frameRate)
    }

    override fun onFailure(e: SkyException?) {
        callback.onFailure(e)
    }
}
