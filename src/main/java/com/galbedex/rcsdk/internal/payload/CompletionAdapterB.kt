package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

/**
 * Maps a string reply to a plain completion: the reply text is ignored, only success matters.
 */
class CompletionAdapterB(private val callback: CompletionCallback?) :
    CompletionCallbackWith<String> {

    override fun onSuccess(r: String?) {
        // Null error means success; a null callback makes both outcomes no-ops.
        callback?.onResult(null)
    }

    override fun onFailure(e: SkyException) {
        callback?.onResult(e)
    }
}
