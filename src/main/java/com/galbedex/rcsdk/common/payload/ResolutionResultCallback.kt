/*
 * Decodes a resolution from a byte reply and hands it to the typed callback. onSuccess filters the
 * reply through camera.getValidData, rejects anything shorter than 46 bytes with
 * DataAbortException, then reads byte 1 and maps it to a C20Resolution. Transport failures and
 * null replies go straight to onFailure, so the caller gets exactly one of onSuccess or onFailure
 * per reply.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class ResolutionResultCallback(private val callback: CompletionCallbackWith<C20Resolution>,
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
        if (dataBytes.size < 46) {
            callback.onFailure(DataAbortException())
            return
        }

        // Masking with 0xFF reads the byte as 0..255; codes 4 to 7 map to 720P, 960P, 1080P and 3M
        // (for example 6 gives C20_1080P), and any other code still succeeds, yielding UNKNOWN
        // rather than an error.
        when (dataBytes[1].toInt() and 0xFF) {
            4 -> {
                callback.onSuccess(C20Resolution.C20_720P)
            }
            5 -> {
                callback.onSuccess(C20Resolution.C20_960P)
            }
            6 -> {
                callback.onSuccess(C20Resolution.C20_1080P)
            }
            7 -> {
                callback.onSuccess(C20Resolution.C20_3M)
            }
            else -> {
                callback.onSuccess(C20Resolution.UNKNOWN)
            }
        }
    }
}
