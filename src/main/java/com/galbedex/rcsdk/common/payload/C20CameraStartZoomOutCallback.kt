/*
 * Relays a zoom-out command result to the caller: errors pass through unchanged, a null reply
 * becomes DataAbortException, and any non-null reply counts as success without its bytes being
 * read.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class C20CameraStartZoomOutCallback(private val callback: CompletionCallback?) :
    CompletionCallbackWith<ByteArray> {

    override fun onFailure(error: SkyException) {
        callback?.onResult(error)
    }

    override fun onSuccess(t: ByteArray?) {
        if (t == null) {
            callback?.onResult(DataAbortException())
            return
        }
        callback?.onResult(null)
    }
}
