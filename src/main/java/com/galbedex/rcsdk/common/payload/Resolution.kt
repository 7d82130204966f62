/*
 * Pairs each video resolution level with a string code; find turns a code back into a level, and
 * any other string or null gives UNKNOWN.
 */
package com.galbedex.rcsdk.common.payload

enum class Resolution(val value: String) {
    UNKNOWN("-1"), R_720P("0"), R_1080P("1"), R_2K("2"), R_4K("3");

    companion object {
        fun find(value: String?): Resolution {
            return when (value) {
                "0" -> R_720P
                "1" -> R_1080P
                "2" -> R_2K
                "3" -> R_4K
                else -> UNKNOWN
            }
        }
    }
}
