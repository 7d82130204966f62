/*
 * Reads two one-character flags from a reply into an ExtConfig.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.ExtConfig
import com.galbedex.rcsdk.core.BytesUtil

internal class ExtConfigCallback(
    private val callback: CompletionCallbackWith<ExtConfig>
) : CompletionCallbackWith<String?> {
    override fun onSuccess(value: String?) {
        // Indexes 2 and 3 count as true only when parsed to 1; null or text under four characters
        // throws.
        val centerBack = BytesUtil.parseHex(value!!.substring(2, 3)) == 1
        val recording = BytesUtil.parseHex(value.substring(3, 4)) == 1

        // Arguments go recording first, then centerBack, unlike the parse order above, followed by
        // a fixed false.
        callback.onSuccess(ExtConfig(recording, centerBack, false)
        )
    }

    override fun onFailure(e: SkyException) {
        callback.onFailure(e)
    }
}
