/*
 * Parses only the first four characters of the reply as an Int and forwards it; failures pass
 * through.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.core.BytesUtil

internal class IntPrefixCallback(
    private val callback: CompletionCallbackWith<Int>
) : CompletionCallbackWith<String?> {
    override fun onSuccess(value: String?) {
        // Characters after index 3 are ignored; null or shorter text throws.
        val statusVal = BytesUtil.parseHex(value!!.substring(0, 4))
        callback.onSuccess(statusVal)
    }

    override fun onFailure(e: SkyException) {
        callback.onFailure(e)
    }
}
