/*
 * Immutable gimbal orientation given as yaw, pitch and roll float values.
 */
package com.galbedex.rcsdk.common.payload

data class GimbalAttitud(val yaw: Float, val pitch: Float, val roll: Float)
