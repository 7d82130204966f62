/*
 * Link speed modes keyed by an integer code.
 */
package com.galbedex.rcsdk.common.airlink

enum class GLinkSpeedMode(val value: Int) {
    NORMAL(0),
    UPLOAD(1),
    DOWNLOAD(2);

    companion object {

        /**
         * Codes other than 1 or 2, such as 0 or 7, resolve to NORMAL.
         */
        fun find(key: Int): GLinkSpeedMode {
            return when (key) {
                1 -> UPLOAD
                2 -> DOWNLOAD
                else -> NORMAL
            }
        }
    }
}
