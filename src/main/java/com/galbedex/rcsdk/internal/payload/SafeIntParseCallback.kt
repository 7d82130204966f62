/*
 * Parses a string reply into an Int for the wrapped callback, reporting parse exceptions as a
 * failure with code 502.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.core.BytesUtil

class SafeIntParseCallback(private val callback: CompletionCallbackWith<Int>) :
    CompletionCallbackWith<String> {

    override fun onSuccess(r: String?) {
        // This null check sits outside the try, so a null reply throws rather than producing the
        // 502 failure.
        val text = r!!
        try {
            callback.onSuccess(BytesUtil.parseInt(text))
        } catch (e: Exception) {
            callback.onFailure(SkyException(502, e))
        }
    }

    override fun onFailure(e: SkyException) {
        callback.onFailure(e)
    }
}
