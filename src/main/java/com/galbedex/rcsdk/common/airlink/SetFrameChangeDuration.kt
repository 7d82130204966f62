/*
 * Value pair of a change flag and a duration in milliseconds.
 */
package com.galbedex.rcsdk.common.airlink

data class SetFrameChangeDuration(
    val isChange: Boolean,
    val durationMs: Int
)
