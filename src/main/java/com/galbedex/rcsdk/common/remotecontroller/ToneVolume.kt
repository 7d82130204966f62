/*
 * Tone volume levels keyed by integer code, with CLOSE as 0.
 */
package com.galbedex.rcsdk.common.remotecontroller

enum class ToneVolume(val value: Int) {
    UNKNOWN(-1),
    CLOSE(0),
    HIGH(1),
    MEDIUM(2),
    LOW(3);

    companion object {
        /**
         * Scans values() in order: 2 gives MEDIUM, and an unmatched code such as 7 gives UNKNOWN
         * instead of throwing.
         */
        fun valueOf(value: Int): ToneVolume {
            for (item in values()) {
                if (item.value == value) {
                    return item
                }
            }
            return UNKNOWN
        }
    }
}
