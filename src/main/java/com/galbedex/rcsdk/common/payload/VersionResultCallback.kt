/*
 * Gates a version reply by length and passes it on unparsed: the payload from camera.getValidData
 * must hold at least 180 bytes, and the whole validated array, not a decoded value, is handed to
 * callback, which must do its own parsing.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class VersionResultCallback(private val callback: CompletionCallbackWith<ByteArray>,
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
        if (dataBytes.size < 180) {
            callback.onFailure(DataAbortException())
            return
        }

        callback.onSuccess(dataBytes)
    }
}
