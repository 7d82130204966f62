/*
 * Pairs the baud-rate settings of two serial ports, both starting as UNKNOWN.
 */
package com.galbedex.rcsdk.common.airlink

class H30UartBaudRate {
    var uart0: H30UartBaudRateValue = H30UartBaudRateValue.UNKNOWN
    var uart1: H30UartBaudRateValue = H30UartBaudRateValue.UNKNOWN
}
