/*
 * Reduces a string-result callback to a completion signal: success reports null, failure reports
 * the exception, the payload is dropped, and a null callback ignores both.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

internal class BooleanStatusToCompletionAdapter(
    private val callback: CompletionCallback?
) : CompletionCallbackWith<String?> {
    override fun onSuccess(value: String?) {
        callback?.onResult(null)
    }

    override fun onFailure(e: SkyException) {
        callback?.onResult(e)
    }
}
