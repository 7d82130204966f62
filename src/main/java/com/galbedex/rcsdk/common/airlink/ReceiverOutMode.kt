/*
 * Receiver output signal formats coded 0 to 2; find maps a code back to its mode.
 */
package com.galbedex.rcsdk.common.airlink

enum class ReceiverOutMode (val value: Int) {
    UNKNOWN(-1),
    SBUS(0),
    PPM(1),
    CBUS(2),
    ;
    companion object {
        /**
         * Unmatched codes, for example 3, give UNKNOWN.
         */
        fun find(value: Int): ReceiverOutMode {
            return when (value) {
                SBUS.value -> SBUS
                PPM.value -> PPM
                CBUS.value -> CBUS
                else -> UNKNOWN
            }
        }
    }
}
