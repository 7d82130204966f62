/*
 * Hands the nullable string result and any failure straight to the wrapped callback, unchanged, so
 * null values reach it as null.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

internal class ForwardingStringCallback(
    private val callback: CompletionCallbackWith<String?>
) : CompletionCallbackWith<String?> {
    override fun onSuccess(value: String?) {
        callback.onSuccess(value)
    }

    override fun onFailure(e: SkyException) {
        callback.onFailure(e)
    }
}
