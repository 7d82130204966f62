/*
 * Ignores the reply value and reports completion only: null on success, the received exception on
 * failure, and no call when the callback is null.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

internal class VersionToCompletionAdapter(
    private val callback: CompletionCallback?
) : CompletionCallbackWith<String?> {
    override fun onSuccess(value: String?) {
        callback?.onResult(null)
    }

    override fun onFailure(e: SkyException) {
        callback?.onResult(e)
    }
}
