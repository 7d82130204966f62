/*
 * Extracts the contrast ratio from a camera reply, following the same null and length checks as
 * the brightness reader but reading byte 1. Errors from the request are forwarded unchanged.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class GetContrastRatioCallback(
    val callback: CompletionCallbackWith<Int>,
    val camera: C20Camera
) : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        if (result == null) {
            callback.onFailure(DataAbortException())
            return
        }
        val data = camera.getValidData(result)
        if (data.size < 47) {
            callback.onFailure(DataAbortException())
            return
        }
        // The value is unsigned in 0..255, so 0xC8 gives 200.
        val contrast = data[1].toInt() and 0xff
        callback.onSuccess(contrast)
    }

    override fun onFailure(e: SkyException?) {
        callback.onFailure(e)
    }
}
