/*
 * Converts the zoom multiple in a byte reply into a step index. The payload from
 * camera.getValidData must be at least 16 bytes; byte 9 is read as 0..255 and bucketed in groups
 * of three into indexes 1 to 22. Null or short replies fail with DataAbortException, but an
 * out-of-range multiple still succeeds with index 0.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class ZoomResultCallback(private val callback: CompletionCallbackWith<Int>,
                                  private val camera: C20Camera): CompletionCallbackWith<ByteArray> {

    override fun onFailure(error: SkyException) {
        callback.onFailure(error)
    }

    override fun onSuccess(t: ByteArray?) {
        if (t == null) {
            callback.onFailure(DataAbortException())
            return
        }
        val dataBytes = camera.getValidData(t)
        // The check only needs to cover byte 9, yet 16 bytes are demanded, so a 10-byte reply that
        // holds the multiple is still rejected.
        if (dataBytes.size < 16) {
            callback.onFailure(DataAbortException())
            return
        }

        val multiple = dataBytes[9].toInt() and 0xFF
        // For 1..66 this equals (multiple + 2) / 3 in integer division: 10 gives 4, 3 gives 1, 66
        // gives 22.
        val zoomIndex = when (multiple) {
            in 1..3 -> {
                1
            }
            in 4..6 -> {
                2
            }
            in 7..9 -> {
                3
            }
            in 10..12 -> {
                4
            }
            in 13..15 -> {
                5
            }
            in 16..18 -> {
                6
            }
            in 19..21 -> {
                7
            }
            in 22..24 -> {
                8
            }
            in 25..27 -> {
                9
            }
            in 28..30 -> {
                10
            }
            in 31..33 -> {
                11
            }
            in 34..36 -> {
                12
            }
            in 37..39 -> {
                13
            }
            in 40..42 -> {
                14
            }
            in 43..45 -> {
                15
            }
            in 46..48 -> {
                16
            }
            in 49..51 -> {
                17
            }
            in 52..54 -> {
                18
            }
            in 55..57 -> {
                19
            }
            in 58..60 -> {
                20
            }
            in 61..63 -> {
                21
            }
            in 64..66 -> {
                22
            }
            else -> {
                // A multiple of 0 or anything above 66 lands here, so callers receive 0 instead of
                // a failure.
                0
            }
        }
        callback.onSuccess(zoomIndex)
    }
}
