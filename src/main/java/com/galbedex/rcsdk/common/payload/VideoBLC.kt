/*
 * Holds a VideoBLC setting as an Area and an integer strength; Area converts to and from integer
 * codes.
 */
package com.galbedex.rcsdk.common.payload

data class VideoBLC(
    var area: Area = Area.AUTO,
    var strength: Int = 0
) {
    enum class Area(val value: Int) {
        Unknown  (-1),
        AUTO     (0),
        UP       (1),
        DOWN     (2),
        LEFT     (3),
        RIGHT    (4),
        CENTER   (5);

        companion object {
            /**
             * Scans every entry; any unmatched code, such as 7, yields Unknown instead of
             * throwing.
             */
            fun valueOf(value: Int): Area {
                for (type in values()) {
                    if (type.value == value) {
                        return type
                    }
                }
                return Unknown
            }
        }
    }
}
