/*
 * Thermal color palettes, each tied to the short string code it carries; find maps a received code
 * back to its constant.
 */
package com.galbedex.rcsdk.common.payload

/**
 * 色板种类
 */
enum class ThermalPalette (val value: String) {
    UNKNOWN("-1"),
    WHITE_HOT("01"),
    SEPIA("03"),
    IRONBOW("04"), RAINBOW("05"),
    NIGHT("06"),
    AURORA("07"),
    RED_HOT("08"),
    JUNGLE("09"),
    MEDICAL("0A"),
    BLACK_HOT("0B"),
    GLORY_HOT("0C");
    companion object {
        /**
         * Matching is exact string equality, so null, lowercase "0a", the unlisted "02" or any
         * other unknown code yields UNKNOWN rather than throwing.
         */
        fun find(value: String?): ThermalPalette {
            return when (value) {
                "01" -> WHITE_HOT
                "03" -> SEPIA
                "04" -> IRONBOW
                "05" -> RAINBOW
                "06" -> NIGHT
                "07" -> AURORA
                "08" -> RED_HOT
                "09" -> JUNGLE
                "0A" -> MEDICAL
                "0B" -> BLACK_HOT
                "0C" -> GLORY_HOT
                else -> UNKNOWN
            }
        }
    }
}
