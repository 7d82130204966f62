/*
 * Reads the GOP length from a camera reply, using the encoding reply layout: a null reply or fewer
 * than 46 bytes fails, otherwise byte 13 is returned.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class GetGopCallback(val callback: CompletionCallbackWith<Int>, val camera: C20Camera)
    : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        if (result == null) {
            callback.onFailure(DataAbortException())
            return
        }
        val data = camera.getValidData(result)
        // Byte 13 is within the 46-byte minimum, so the index is safe once this check passes.
        if (data.size < 46) {
            callback.onFailure(DataAbortException())
            return
        }
        // The value is unsigned, so 0x3C gives 60.
        val gop = data[13].toInt() and 0xff
        callback.onSuccess(gop)
    }

    override fun onFailure(e: SkyException?) {
        callback.onFailure(e)
    }
}
