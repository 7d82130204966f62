/*
 * Groups the image settings into one mutable data object, so equality and copy go field by field.
 */
package com.galbedex.rcsdk.common.payload

/**
 * Every field defaults to an UNKNOWN enum value or to zero, so a no-argument constructor call
 * gives all defaults.
 */
data class C20ImageConfig(
    var flip : FlipMode = FlipMode.UNKNOWN,
    var dayNightMode: C20DayNightMode = C20DayNightMode.UNKNOWN,
    var brightness : Int = 0,
    var contrastRatio : Int = 0,
    var saturation : Int = 0,
    var sharpness : Int = 0,
    var exposure : Int = 0,
    var imageFormat : C20ImageFormat = C20ImageFormat.UNKNOWN,
    var wideDynamicMode : C20WideDynamicMode = C20WideDynamicMode.UNKNOWN,
    var wideDynamicRange : Int = 0
)
