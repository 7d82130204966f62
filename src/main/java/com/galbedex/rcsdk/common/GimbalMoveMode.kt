/*
 * Gimbal movement modes keyed by an integer code.
 */
package com.galbedex.rcsdk.common

enum class GimbalMoveMode(val tag: String, val code: Int) {
    UNIFORM_SPEED("匀速模式", 0), ACCELERATE_SPEED("变速模式", 1);

    val isAccelerateSpeedMode: Boolean
        get() = code == 1
    val isUniformSpeedMode: Boolean
        get() = code == 0
    companion object {
        /**
         * Unmatched codes such as 2 fall back to UNIFORM_SPEED; because it takes an Int, this
         * overload sits beside the enum's built-in String valueOf.
         */
        fun valueOf(code: Int): GimbalMoveMode {
            GimbalMoveMode.values().forEachIndexed { _, mode ->
                if (mode.code == code) {
                    return mode
                }
            }
            return UNIFORM_SPEED
        }
    }
}
