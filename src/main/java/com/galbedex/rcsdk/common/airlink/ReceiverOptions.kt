/*
 * Mutable receiver settings pairing a baud rate and output mode, both starting at UNKNOWN.
 */
package com.galbedex.rcsdk.common.airlink

class ReceiverOptions {
    var baudRate: ReceiverBaudRate = ReceiverBaudRate.UNKNOWN
    var mode: ReceiverOutMode = ReceiverOutMode.UNKNOWN
    override fun toString(): String {
        return "ReceiverOptions(baudRate=$baudRate, mode=$mode)"
    }
}
