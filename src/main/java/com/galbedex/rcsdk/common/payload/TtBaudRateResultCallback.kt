/*
 * Reads the serial baud rate from a byte reply. The payload from camera.getValidData must be at
 * least 12 bytes; byte 1 is then compared with one code, so only 115200 is recognized and every
 * other code, including 0, still succeeds but reports UNKNOWN. Null or short replies fail with
 * DataAbortException.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class TtBaudRateResultCallback(private val callback: CompletionCallbackWith<C20SerialPortBaudRate>,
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
        if (dataBytes.size < 12) {
            callback.onFailure(DataAbortException())
            return
        }

        // Masked with 0xFF, so a negative raw byte is compared as its 128..255 value and can never
        // equal 9 by sign extension.
        val type = dataBytes[1].toInt() and 0xFF

        if (type == 9) {
            callback.onSuccess(C20SerialPortBaudRate.B115200)
        } else {
            callback.onSuccess(C20SerialPortBaudRate.UNKNOWN)
        }
    }
}
