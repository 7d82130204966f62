/*
 * Maps a string reply to a ThermalPalette through ThermalPalette.find and hands it on, forwarding
 * failures unchanged.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.ThermalPalette

class ThermalPaletteCallback(private val callback: CompletionCallbackWith<ThermalPalette>) :
    CompletionCallbackWith<String> {

    override fun onSuccess(result: String?) {
        // The reply goes to find even when null, so find decides what a null reply maps to.
        callback.onSuccess(ThermalPalette.find(result))
    }

    override fun onFailure(e: SkyException) {
        callback.onFailure(e)
    }
}
