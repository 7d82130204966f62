/*
 * Mutable pair of an auto-mode flag and a BandValue.
 */
package com.galbedex.rcsdk.common.airlink

data class GetBandInfo(var isAutoMode: Boolean, var band: BandValue)
