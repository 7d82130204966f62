/*
 * Decodes the image flip setting from a camera reply. After camera.getValidData and a 47-byte
 * minimum, byte 20 is mapped to a FlipMode, matching the flip decoding in GetImageConfigCallback.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class GetFlipCallback(
    val callback: CompletionCallbackWith<FlipMode>,
    val camera: C20Camera
) : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        if (result == null) {
            callback.onFailure(DataAbortException())
            return
        }
        val data = camera.getValidData(result)
        // Shorter replies are rejected as DataAbortException before any index is read.
        if (data.size < 47) {
            callback.onFailure(DataAbortException())
            return
        }
        val flipValue = data[20].toInt() and 0xff
        // Codes 10 to 13 map to None, Horizontal, Vertical and Horizontal_And_Vertical. Any other
        // value is delivered as UNKNOWN through onSuccess, so an unexpected code is not reported
        // as a failure.
        when (flipValue) {
            10 -> callback.onSuccess(FlipMode.None)
            11 -> callback.onSuccess(FlipMode.Horizontal)
            12 -> callback.onSuccess(FlipMode.Vertical)
            13 -> callback.onSuccess(FlipMode.Horizontal_And_Vertical)
            else -> callback.onSuccess(FlipMode.UNKNOWN)
        }
    }

    override fun onFailure(e: SkyException?) {
        callback.onFailure(e)
    }
}
