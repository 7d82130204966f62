/*
 * Marks a stream as Visible or Thermal, built from an integer code or an ir flag, with Unknown for
 * unmatched codes.
 */
package com.galbedex.rcsdk.common.payload

enum class VideoStreamType(val value: Int) {
    Unknown (-1),
    Visible (0),
    Thermal (1);

    companion object {
        fun valueOf(value: Int): VideoStreamType {
            for (type in values()) {
                if (type.value == value) {
                    return type
                }
            }
            return Unknown
        }

        /**
         * true gives Thermal and false gives Visible, so this overload never returns Unknown.
         */
        fun valueOf(ir: Boolean): VideoStreamType {
            return if (ir) { Thermal } else { Visible }
        }
    }

    /**
     * True when this value does not match the ir flag, so Unknown differs from both flags.
     */
    fun isDiffStatus(ir: Boolean): Boolean {
        return if (ir) {
            this != Thermal
        } else {
            this != Visible
        }
    }
}
