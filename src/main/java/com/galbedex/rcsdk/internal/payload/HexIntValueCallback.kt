/*
 * Forwards the Int that BytesUtil.parseHex returns for the full reply string; failures reach the
 * wrapped callback unchanged.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.core.BytesUtil

internal class HexIntValueCallback(
    private val callback: CompletionCallbackWith<Int>
) : CompletionCallbackWith<String?> {
    override fun onSuccess(value: String?) {
        // The non-null assertion throws on a null reply before any callback runs.
        callback.onSuccess(BytesUtil.parseHex(value!!))
    }

    override fun onFailure(e: SkyException) {
        callback.onFailure(e)
    }
}
