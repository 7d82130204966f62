/*
 * Thermal camera scene modes, each tied to a string code from "00" to "0F", with "-1" for UNKNOWN;
 * find turns a received code back into its constant.
 */
package com.galbedex.rcsdk.common.payload

/**
 * 场景模式
 */
enum class ThermalSceneMode(val value: String) {
    UNKNOWN("-1"),
    DEFAULT("00"),
    PATROL("01"),
    MANUAL("02"),
    LOW_TEMP("03"),
    LINEAR("04"), LOW_CONTRAST("05"), HIGH_CONTRAST("06"), HIGH_LIGHT("07"), RESERVE1("08"), RESERVE2("09"), RESERVE3("0A"), RESERVE4("0B"), RESCUE("0C"), URBAN("0D"), TEMP_MEASURE("0E"), OUTDOORS("0F");
    companion object {
        /**
         * Matching is exact string equality, so null, lowercase such as "0a", a single digit such
         * as "1" or any unlisted code falls to UNKNOWN; this when lists codes by hand and does not
         * walk values(), so each new constant needs its own branch here.
         */
        fun find(value: String?): ThermalSceneMode {
            return when (value) {
                "00" -> DEFAULT
                "01" -> PATROL
                "02" -> MANUAL
                "03" -> LOW_TEMP
                "04" -> LINEAR
                "05" -> LOW_CONTRAST
                "06" -> HIGH_CONTRAST
                "07" -> HIGH_LIGHT
                "08" -> RESERVE1
                "09" -> RESERVE2
                "0A" -> RESERVE3
                "0B" -> RESERVE4
                "0C" -> RESCUE
                "0D" -> URBAN
                "0E" -> TEMP_MEASURE
                "0F" -> OUTDOORS
                else -> UNKNOWN
            }
        }
    }
}
