/*
 * Parses a string reply into an Int with BytesUtil.parseInt and forwards it, passing failures
 * through unchanged.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.core.BytesUtil

class IntParseCallback(private val callback: CompletionCallbackWith<Int>) :
    CompletionCallbackWith<String> {

    override fun onSuccess(result: String?) {
        // Nothing here catches exceptions, so a null reply or anything parseInt throws escapes
        // onSuccess.
        callback.onSuccess(BytesUtil.parseInt(result!!))
    }

    override fun onFailure(e: SkyException) {
        callback.onFailure(e)
    }
}
