/*
 * Maps a string reply to a ThermalSceneMode through ThermalSceneMode.find and hands it on,
 * forwarding failures unchanged.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.ThermalSceneMode

class ThermalSceneModeCallback(private val callback: CompletionCallbackWith<ThermalSceneMode>) :
    CompletionCallbackWith<String> {

    override fun onSuccess(result: String?) {
        // The reply goes to find even when null, so find decides what a null reply maps to.
        callback.onSuccess(ThermalSceneMode.find(result))
    }

    override fun onFailure(e: SkyException) {
        callback.onFailure(e)
    }
}
