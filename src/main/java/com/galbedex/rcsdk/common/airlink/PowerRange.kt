/*
 * Minimum and maximum power as an immutable value pair.
 */
package com.galbedex.rcsdk.common.airlink

data class PowerRange(
    val min: Int,
    val max: Int
)
