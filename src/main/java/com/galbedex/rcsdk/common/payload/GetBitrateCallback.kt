/*
 * Reads the bitrate from a camera reply. The raw bytes pass through camera.getValidData, are
 * length-checked, and one byte is scaled into an Int for the wrapped callback. Failures are
 * forwarded unchanged.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class GetBitrateCallback(
    val callback: CompletionCallbackWith<Int>, val camera: C20Camera
) : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        if (result == null) {
            callback.onFailure(DataAbortException())
            return
        }
        val data = camera.getValidData(result)
        // Fewer than 46 bytes is rejected even though only index 5 is read.
        if (data.size < 46) {
            callback.onFailure(DataAbortException())
            return
        }
        // The byte is masked to 0..255 before scaling, so 0x32 gives 5000 and 0xFF gives 25500
        // rather than a negative value.
        val bitrate = (data[5].toInt() and 0xff) * 100
        callback.onSuccess(bitrate)
    }

    override fun onFailure(e: SkyException?) {
        callback.onFailure(e)
    }
}
