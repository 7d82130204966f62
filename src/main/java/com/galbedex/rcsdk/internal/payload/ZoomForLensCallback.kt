package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.ZoomForLens

/**
 * Classifies a zoom reading as a lens: null or values outside 0 to 255 give UNKNOWN, 0 to 69 give
 * WIDE_LENS, and 70 to 255 give TELEPHOTO_LENS.
 */
class ZoomForLensCallback(private val callback: CompletionCallbackWith<ZoomForLens>) :
    CompletionCallbackWith<Int> {

    override fun onSuccess(r: Int?) {
        if (r == null || r < 0 || r > 255) {
            callback.onSuccess(ZoomForLens.UNKNOWN)
            return
        }

        // Zoom values below 70 belong to the wide lens
        if (r in 0..69) {
            callback.onSuccess(ZoomForLens.WIDE_LENS)
        } else {
            // Reached only for 70 to 255, since the early return has already removed other values;
            // e.g. 120 gives TELEPHOTO_LENS.
            callback.onSuccess(ZoomForLens.TELEPHOTO_LENS)
        }
    }

    override fun onFailure(e: SkyException) {
        callback.onFailure(e)
    }
}
