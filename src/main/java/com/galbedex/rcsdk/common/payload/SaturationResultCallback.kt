/*
 * Extracts a saturation value from a byte reply: the payload returned by camera.getValidData must
 * hold at least 47 bytes, and byte 2 is delivered as an unsigned Int. Null replies and short
 * payloads fail with DataAbortException instead of reaching onSuccess.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class SaturationResultCallback(private val callback: CompletionCallbackWith<Int>,
                                        private val camera: C20Camera): CompletionCallbackWith<ByteArray> {

    override fun onFailure(error: SkyException) {
        callback.onFailure(error)
    }

    override fun onSuccess(t: ByteArray?) {
        if (t == null) {
            callback.onFailure(DataAbortException())
            return
        }
        val dataBytes = camera.getValidData(t)
        if (dataBytes.size < 47) {
            callback.onFailure(DataAbortException())
            return
        }

        // The 0xFF mask keeps the result within 0..255, so a raw byte of -1 is reported as 255.
        callback.onSuccess(dataBytes[2].toInt() and 0xFF)
    }
}
