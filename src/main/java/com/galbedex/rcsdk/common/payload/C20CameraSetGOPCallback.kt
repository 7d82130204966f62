/*
 * Puts the GOP value into byte 13 of the encoding settings block. The block comes from
 * camera.getValidData and must be at least 46 bytes long. It is resent under
 * RequestId_SetEncodingFormat with every other byte unchanged. A null or short reply fails with
 * DataAbortException.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

class C20CameraSetGOPCallback(
    val callback: CompletionCallback?, val camera: C20Camera,
    val gop: Int,
) : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        if (result == null) {
            callback?.onResult(DataAbortException())
            return
        }
        val data = camera.getValidData(result)
        if (data.size < 46) {
            callback?.onResult(DataAbortException())
            return
        }

        // Only the low 8 bits of gop survive, so 60 is sent as 60 but 300 becomes 44.
        data[13] = gop.toByte()
        camera.asyncSendCmdData(
            camera.RequestId_SetEncodingFormat, 17, 0x83, data,
            C20CameraSetGOPOnSuccessCallback(callback)
        )
    }

    override fun onFailure(e: SkyException) {
        callback?.onResult(e)
    }
}
