/*
 * Read-modify-write for contrast: the received image settings must be at least 47 bytes long, byte
 * 1 is replaced with the requested value, and the buffer is resent through
 * camera.asyncSendCmdData. SetContrastRatioSendCallback reports the send result to callback; null
 * or short replies fail with DataAbortException.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class SetContrastRatioCallback(private val callback: CompletionCallback?,
                                        private val camera: C20Camera,
                                        private val value: Int): CompletionCallbackWith<ByteArray> {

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

        // Only byte 1 changes, so all other image settings go back exactly as received; toByte
        // keeps the low 8 bits of value.
        dataBytes[1] = this.value.toByte()
        camera.asyncSendCmdData(camera.RequestId_SetImage,
            0x11,
            0x85,
            dataBytes, SetContrastRatioSendCallback(callback))
    }
}
