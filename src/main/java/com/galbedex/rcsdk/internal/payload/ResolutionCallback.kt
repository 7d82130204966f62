/*
 * Maps a two-character reply code to a Resolution; failures pass through.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.Resolution

internal class ResolutionCallback(
    private val callback: CompletionCallbackWith<Resolution>
) : CompletionCallbackWith<String?> {
    override fun onSuccess(value: String?) {
        // Codes "00" to "03" select 720P, 1080P, 2K and 4K in order; any other text fails with
        // code 502 and the raw string, and null throws.
        when (value!!) {
            "00" -> callback.onSuccess(Resolution.R_720P)
            "01" -> callback.onSuccess(Resolution.R_1080P)
            "02" -> callback.onSuccess(Resolution.R_2K)
            "03" -> callback.onSuccess(Resolution.R_4K)
            else -> callback.onFailure(SkyException(502, value))
        }
    }

    override fun onFailure(e: SkyException) {
        callback.onFailure(e)
    }
}
