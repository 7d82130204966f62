/*
 * Immutable holder of three on/off flags: led, osd and calibrationThermal.
 */
package com.galbedex.rcsdk.common.payload

data class ExtConfig(
    val led: Boolean,
    val osd: Boolean,
    val calibrationThermal: Boolean
)
