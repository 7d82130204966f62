/*
 * Extracts the exposure value from a camera reply. It applies the same null and 47-byte checks as
 * the other image readers, then delivers byte 18 as an unsigned Int.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class GetExposureCallback(
    val callback: CompletionCallbackWith<Int>,
    val camera: C20Camera
) : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        if (result == null) {
            callback.onFailure(DataAbortException())
            return
        }
        val data = camera.getValidData(result)
        // Byte 18 lies well inside the 47-byte minimum, so the index is always in range here.
        if (data.size < 47) {
            callback.onFailure(DataAbortException())
            return
        }
        // Masking gives 0..255, for example 0xFA becomes 250.
        val exposure = data[18].toInt() and 0xff
        callback.onSuccess(exposure)
    }

    override fun onFailure(e: SkyException?) {
        callback.onFailure(e)
    }
}
