/*
 * Serial baud rates tied to integer codes; find turns a code back into its rate.
 */
package com.galbedex.rcsdk.common.airlink

/**
 * @Description:  串口波特率
 */
enum class H30UartBaudRateValue(val value: Int) {
    /**
     * -1 marks an unrecognised code; real rates use codes 0 through 9 in ascending speed order.
     */
    UNKNOWN(-1),
    B4800(0),
    B9600(1),
    B38400(2),
    B57600(3),
    B115200(4),
    B128000(5),
    B230400(6),
    B256000(7),
    B460800(8),
    B921600(9),
    ;

    companion object {
        /**
         * Any code outside 0 to 9, such as 10, yields UNKNOWN.
         */
        fun find(value: Int): H30UartBaudRateValue {
            return when (value) {
                B4800.value -> B4800
                B9600.value -> B9600
                B38400.value -> B38400
                B57600.value -> B57600
                B115200.value -> B115200
                B128000.value -> B128000
                B230400.value -> B230400
                B256000.value -> B256000
                B460800.value -> B460800
                B921600.value -> B921600
                else -> UNKNOWN
            }
        }
    }
}
