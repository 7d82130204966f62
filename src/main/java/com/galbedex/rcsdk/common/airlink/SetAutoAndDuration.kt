/*
 * Value pair of an auto flag and a duration in milliseconds.
 */
package com.galbedex.rcsdk.common.airlink

data class SetAutoAndDuration(
    val isAuto: Boolean,
    val durationMs: Int
)
