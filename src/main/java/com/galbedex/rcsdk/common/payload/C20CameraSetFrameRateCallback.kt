/*
 * Writes a frame rate into byte 6 of the encoding settings block. The block is taken from
 * camera.getValidData and must be at least 46 bytes long. It is sent back under
 * RequestId_SetEncodingFormat, so the codec, resolution and GOP bytes stay as read.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

class C20CameraSetFrameRateCallback(
    val callback: CompletionCallback?, val camera: C20Camera,
    val frameRate: Int,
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

        // The rate is offset by 100 and then cut to a byte: 25 gives 125, while 30 gives 130,
        // stored as -126 (0x82).
        data[6] = (frameRate + 100).toByte()
        camera.asyncSendCmdData(
            camera.RequestId_SetEncodingFormat, 17, 0x83, data,
            C20CameraSetFrameRateOnSuccessCallback(callback)
        )
    }

    override fun onFailure(e: SkyException) {
        callback?.onResult(e)
    }
}
