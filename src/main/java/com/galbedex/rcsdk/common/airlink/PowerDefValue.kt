/*
 * Power bounds with auto and manual init and reset values; RESET sets every number to -1 and
 * is_auto to false.
 */
package com.galbedex.rcsdk.common.airlink

data class PowerDefValue(
    val min: Int,
    val max: Int,
    val is_auto: Boolean,
    val auto_init: Int,
    val auto_reset: Int,
    val manu_init: Int,
    val manu_reset: Int
) {

    companion object {
        val RESET = PowerDefValue(-1, -1, false, -1, -1, -1, -1)
    }
}
