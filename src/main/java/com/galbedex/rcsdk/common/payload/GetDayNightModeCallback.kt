/*
 * Decodes the day/night mode from a camera reply. The bytes go through camera.getValidData, must
 * number at least 47, and byte 5 is mapped to a C20DayNightMode.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class GetDayNightModeCallback(
    val callback: CompletionCallbackWith<C20DayNightMode>,
    val camera: C20Camera
) : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        if (result == null) {
            callback.onFailure(DataAbortException())
            return
        }
        val data = camera.getValidData(result)
        // A short reply is treated like a missing one.
        if (data.size < 47) {
            callback.onFailure(DataAbortException())
            return
        }
        val mode = data[5].toInt() and 0xff
        // Codes 0, 1 and 2 map to AUTO, NIGHT and DAY. Any other value still reports success with
        // UNKNOWN rather than failing, so callers must check for it.
        when (mode) {
            0 -> callback.onSuccess(C20DayNightMode.AUTO)
            1 -> callback.onSuccess(C20DayNightMode.NIGHT)
            2 -> callback.onSuccess(C20DayNightMode.DAY)
            else -> callback.onSuccess(C20DayNightMode.UNKNOWN)
        }
    }

    override fun onFailure(e: SkyException?) {
        callback.onFailure(e)
    }
}
