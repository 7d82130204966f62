/*
 * Maps a two-character status string to a Boolean and passes failures through unchanged.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

internal class BooleanStatusCallback(
    private val callback: CompletionCallbackWith<Boolean>
) : CompletionCallbackWith<String?> {
    override fun onSuccess(value: String?) {
        // Only "00" and "01" succeed; any other text fails with code 502 carrying the raw string,
        // and a null value throws here.
        when (value!!) {
            "00" -> callback.onSuccess(false)
            "01" -> callback.onSuccess(true)
            else -> callback.onFailure(SkyException(502, value))
        }
    }

    override fun onFailure(e: SkyException) {
        callback.onFailure(e)
    }
}
