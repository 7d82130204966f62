/*
 * Second step of a bitrate change: the encoding settings received in onSuccess are length-checked,
 * patched at byte 5 and sent back through camera.asyncSendCmdData, so every other setting keeps
 * the value that arrived. The outcome of that send reaches callback via SetBitrateSendCallback,
 * while earlier failures are reported to callback directly.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class SetBitrateCallback(private val callback: CompletionCallback?,
                                  private val camera: C20Camera,
                                  private val bitrate: Int): CompletionCallbackWith<ByteArray> {

    override fun onFailure(error: SkyException) {
        callback?.onResult(error)
    }

    override fun onSuccess(t: ByteArray?) {
        if (t == null) {
            callback?.onResult(DataAbortException())
            return
        }
        val dataBytes = camera.getValidData(t)
        if (dataBytes.size < 46) {
            callback?.onResult(DataAbortException())
            return
        }

        // Bitrate is stored in units of 100 and cut to one byte: 4000 gives 40, while 30000 gives
        // 300 and 0xFF, which is 44.
        dataBytes[5] = ((this.bitrate/100) and 0xFF).toByte()

        camera.asyncSendCmdData(camera.RequestId_SetEncodingFormat,
            0x11,
            0x83,
            dataBytes, SetBitrateSendCallback(callback))
    }
}
