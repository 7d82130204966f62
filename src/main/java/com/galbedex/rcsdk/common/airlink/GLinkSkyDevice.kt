/*
 * Sky device models keyed by an integer code.
 */
package com.galbedex.rcsdk.common.airlink

enum class GLinkSkyDevice(val value: Int) {
    UNKNOWN(0),
    GR01(1),
    GR03(2),
    TR01(3),
    TR01L(4),
    YL20(5);

    companion object {

        /**
         * Codes 1 to 5 map to models; 0 and any other code give UNKNOWN.
         */
        fun find(key: Int): GLinkSkyDevice {
            return when (key) {
                1 -> GR01
                2 -> GR03
                3 -> TR01
                4 -> TR01L
                5 -> YL20
                else -> UNKNOWN
            }
        }
    }
}
