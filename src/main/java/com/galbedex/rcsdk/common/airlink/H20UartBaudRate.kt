/*
 * Enumerates serial baud rates and maps an entry's name back to its constant, falling back to
 * UNKNOWN.
 */
package com.galbedex.rcsdk.common.airlink

/**
 * @Description:  串口波特率
 */
enum class H20UartBaudRate {
    UNKNOWN,
    B4800,
    B9600,
    B38400,
    B57600,
    B115200,
    B230400,
    B460800,
    B921600,
    ;

    companion object {
        /**
         * Matches exact, case-sensitive names, so "b9600" or any unlisted text returns UNKNOWN.
         */
        fun find(name: String): H20UartBaudRate {
            return when (name) {
                B4800.name -> B4800
                B9600.name -> B9600
                B38400.name -> B38400
                B57600.name -> B57600
                B115200.name -> B115200
                B230400.name -> B230400
                B460800.name -> B460800
                B921600.name -> B921600
                else -> UNKNOWN
            }
        }
    }
}
