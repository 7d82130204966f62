/*
 * Bandwidth levels keyed by an integer code, with UNKNOWN as the fallback.
 */
package com.galbedex.rcsdk.common.airlink

enum class BandwidthValue(val value: Int) {
    UNKNOWN(-1),
    BW1_4M(0),
    BW3M(1),
    BW5M(2),
    BW10M(3),
    BW15M(4),
    BW20(5);

    companion object {

        /**
         * Codes 0 to 5 map to their constants; anything else, including -1, gives UNKNOWN.
         */
        fun find(key: Int): BandwidthValue {
            return when (key) {
                0 -> BW1_4M
                1 -> BW3M
                2 -> BW5M
                3 -> BW10M
                4 -> BW15M
                5 -> BW20
                else -> UNKNOWN
            }
        }
    }
}
