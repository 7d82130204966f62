/*
 * Pairs a ToneVolume with a long-press flag; both must be given at construction.
 */
package com.galbedex.rcsdk.common.remotecontroller

class ToneAndLongPress(
    var tone: ToneVolume,
    var longPress: Boolean
) {
    override fun toString(): String {
        return "ToneAndLock(tone=$tone, longPress=$longPress)"
    }
}
