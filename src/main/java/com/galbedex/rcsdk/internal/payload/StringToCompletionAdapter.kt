/*
 * Maps success to onResult(null) and failure to onResult with the exception, ignoring the reply
 * string; a null callback makes both methods no-ops.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

internal class StringToCompletionAdapter(
    private val callback: CompletionCallback?
) : CompletionCallbackWith<String?> {
    override fun onSuccess(value: String?) {
        callback?.onResult(null)
    }

    override fun onFailure(e: SkyException) {
        callback?.onResult(e)
    }
}
