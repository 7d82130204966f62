/*
 * Receiver baud rates with integer codes 0 to 3; find maps a code back to its rate.
 */
package com.galbedex.rcsdk.common.airlink

enum class ReceiverBaudRate(val value: Int) {
    UNKNOWN(-1),
    B57600(0),
    B115200(1),
    B460800(2),
    B921600(3),
    ;

    companion object {
        /**
         * Codes outside 0 to 3, including -1, return UNKNOWN.
         */
        fun find(value: Int): ReceiverBaudRate {
            return when (value) {
                B57600.value -> B57600
                B115200.value -> B115200
                B460800.value -> B460800
                B921600.value -> B921600
                else -> UNKNOWN
            }
        }
    }
}
