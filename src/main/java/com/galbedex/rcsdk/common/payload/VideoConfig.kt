/*
 * Mutable video settings with two flip flags and defaults of 25 frame rate, 30 gop and 1000 bit
 * rate.
 */
package com.galbedex.rcsdk.common.payload

data class VideoConfig(
    var isHFlip: Boolean = false,
    var isVFlip: Boolean = false,
    var frameRate: Int = 25,
    var gop: Int = 30,
    var bitRate: Int = 1000
) {
    override fun toString(): String {
        return "VideoConfig(isHFlip=$isHFlip, isVFlip=$isVFlip, frameRate=$frameRate, gop=$gop, bitRate=$bitRate)"
    }
}
