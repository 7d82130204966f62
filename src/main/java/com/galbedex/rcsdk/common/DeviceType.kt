/*
 * Maps integer codes to device models and offers grouped membership checks over them; findForValue
 * turns a raw code back into a constant, falling back to UNKNOWN.
 */
package com.galbedex.rcsdk.common

/**
 * Desc 机型
 */

enum class DeviceType(val value: Int) {

    UNKNOWN(0),
    H12(1),
    H12Pro(2),
    H16(3),
    H30(4),
    H20(5),
    G12(6),
    G20(7),
    G30(8),
    TC3(9),
    G16(10);

    /***
     * H12Pro，H16，H20，H30
     */
    val isH12ProH16H20H30: Boolean
        get() = this == H12Pro || this == H16 || this == H20 || this == H30

    val isH16: Boolean
        get() = this == H16

    val isH20: Boolean
        get() = this == H20

    val isH30: Boolean
        get() = this == H30

    val isH12H12Pro: Boolean
        get() = this == H12 || this == H12Pro

    val isH12Pro: Boolean
        get() = this == H12Pro

    val isH12: Boolean
        get() = this == H12

    val isH20H30: Boolean
        get() = this == H20 || this == H30

    val isG12: Boolean
        get() = this == G12

    /**
     * True for every constant except UNKNOWN, so any code that findForValue cannot match yields
     * false here.
     */
    val isRC: Boolean
        get() = this != UNKNOWN


    companion object {
        /**
         * Scans values() in order; for example 9 returns TC3, while 11 or -1 returns UNKNOWN.
         */
        fun findForValue(type: Int): DeviceType {
            DeviceType.values().forEachIndexed { index, deviceType ->
                if (deviceType.value == type) {
                    return deviceType
                }
            }
            return UNKNOWN
        }


    }
}
