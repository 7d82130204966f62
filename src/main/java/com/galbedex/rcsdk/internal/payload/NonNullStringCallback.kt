/*
 * Forwards a string reply to a callback that takes non-null strings; failures pass through
 * unchanged.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

internal class NonNullStringCallback(
    private val callback: CompletionCallbackWith<String>
) : CompletionCallbackWith<String?> {
    override fun onSuccess(value: String?) {
        // A null value throws here rather than being forwarded.
        callback.onSuccess(value!!)
    }

    override fun onFailure(e: SkyException) {
        callback.onFailure(e)
    }
}
