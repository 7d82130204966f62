/*
 * Extracts the wide dynamic range level from a byte reply: the payload returned by
 * camera.getValidData must hold at least 47 bytes, and byte 12 is delivered as an unsigned Int in
 * 0..255. Null replies and short payloads fail with DataAbortException.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class WideDynamicRangeResultCallback(private val callback: CompletionCallbackWith<Int>,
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

        callback.onSuccess(dataBytes[12].toInt() and 0xFF)
    }
}
