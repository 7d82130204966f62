/*
 * Extracts brightness from a camera reply. A null reply, or one shorter than 47 bytes after
 * camera.getValidData, fails with DataAbortException. Otherwise byte 0 is delivered as an Int.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class GetBrightnessCallback(
    val callback: CompletionCallbackWith<Int>,
    val camera: C20Camera
) : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        if (result == null) {
            callback.onFailure(DataAbortException())
            return
        }
        val data = camera.getValidData(result)
        // This 47-byte minimum is the same one the other image-setting readers in this package
        // use.
        if (data.size < 47) {
            callback.onFailure(DataAbortException())
            return
        }
        // Masking keeps the result in 0..255, so a byte of 0x80 yields 128, not -128.
        val brightness = data[0].toInt() and 0xff
        callback.onSuccess(brightness)
    }

    override fun onFailure(e: SkyException?) {
        callback.onFailure(e)
    }
}
