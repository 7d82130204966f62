/*
 * Read-modify-write for brightness: once the image settings arrive, at least 47 bytes are
 * required, byte 0 is replaced with the requested value, and the whole buffer is sent back through
 * camera.asyncSendCmdData. The result of that send reaches callback via SetBrightnessSendCallback;
 * null or short replies end the chain with DataAbortException.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class SetBrightnessCallback(private val callback: CompletionCallback?,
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

        // toByte keeps only the low 8 bits, so 200 is written as -56 (200 unsigned) and 256 as 0.
        dataBytes[0] = this.value.toByte()

        camera.asyncSendCmdData(camera.RequestId_SetImage,
            0x11,
            0x85,
            dataBytes, SetBrightnessSendCallback(callback))
    }
}
