/*
 * Read-modify-write for the day/night setting: the received image settings must be at least 47
 * bytes, byte 5 is set from mode, and the buffer is sent back via camera.asyncSendCmdData with
 * SetDayNightModeSendCallback reporting the outcome. Null or short replies end with
 * DataAbortException and nothing is sent.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class SetDayNightModeCallback(private val callback: CompletionCallback?,
                                       private val camera: C20Camera,
                                       private val mode: C20DayNightMode): CompletionCallbackWith<ByteArray> {

    override fun onFailure(error: SkyException) {
        callback?.onResult(error)
    }

    override fun onSuccess(t: ByteArray?) {
        if (t == null) {
            callback?.onResult(DataAbortException())
            return
        }
        val dataBytes = camera.getValidData(t)
        if (dataBytes.size < 47) {
            callback?.onResult(DataAbortException())
            return
        }

        // AUTO writes 0, DAY writes 2 and NIGHT writes 1 into byte 5; any other mode leaves byte 5
        // as received, so the command is still sent but repeats the current setting.
        when (mode) {
            C20DayNightMode.AUTO -> {
                dataBytes[5] = 0
            }
            C20DayNightMode.DAY -> {
                dataBytes[5] = 2
            }
            C20DayNightMode.NIGHT -> {
                dataBytes[5] = 1
            }
            else -> {
            }
        }

        camera.asyncSendCmdData(camera.RequestId_SetImage,
            0x11,
            0x85,
            dataBytes, SetDayNightModeSendCallback(callback))
    }
}
