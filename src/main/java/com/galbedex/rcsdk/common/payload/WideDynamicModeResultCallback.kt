/*
 * Decodes the wide dynamic mode from a byte reply: after camera.getValidData, at least 47 bytes
 * are required and byte 11 is mapped to a C20WideDynamicMode. Null or short replies fail with
 * DataAbortException, while an unrecognized code still succeeds.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class WideDynamicModeResultCallback(private val callback: CompletionCallbackWith<C20WideDynamicMode>,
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

        // Codes 10, 11 and 12 map to NONE, DIGIT and REAL; any other code, for example 0, yields
        // UNKNOWN instead of an error.
        when (dataBytes[11].toInt() and 0xFF) {
            10 -> {
                callback.onSuccess(C20WideDynamicMode.NONE)
            }
            11 -> {
                callback.onSuccess(C20WideDynamicMode.DIGIT)
            }
            12 -> {
                callback.onSuccess(C20WideDynamicMode.REAL)
            }
            else -> {
                callback.onSuccess(C20WideDynamicMode.UNKNOWN)
            }
        }
    }
}
