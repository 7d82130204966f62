/*
 * Mutable data holder that bundles one set of video encoding and flip settings.
 */
package com.galbedex.rcsdk.common.payload

data class T31VideoConfig(
    var resolution: T31Resolution,
    var encodingFormat: T31EncodingFormat,
    var frameRate: Int,
    var bitrate: Int,
    var gop: Int,
    var flip: FlipMode
)
