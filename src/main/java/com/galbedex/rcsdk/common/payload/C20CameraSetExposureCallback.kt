/*
 * Changes only the exposure setting in the camera's image settings block. The reply from
 * camera.getValidData must hold at least 47 bytes. Byte 18 is replaced, and the block is sent back
 * under RequestId_SetImage, so every other byte goes out exactly as received.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

class C20CameraSetExposureCallback(
    val callback: CompletionCallback?, val camera: C20Camera,
    val value: Int,
) : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        if (result == null) {
            callback?.onResult(DataAbortException())
            return
        }
        val data = camera.getValidData(result)
        if (data.size < 47) {
            callback?.onResult(DataAbortException())
            return
        }
        // toByte keeps only the low 8 bits, so 200 goes out as 0xC8 (-56) and 256 as 0.
        data[18] = value.toByte()
        camera.asyncSendCmdData(
            camera.RequestId_SetImage, 17, 0x85, data,
            C20CameraSetExposureOnSuccessCallback(callback)
        )
    }

    override fun onFailure(e: SkyException) {
        callback?.onResult(e)
    }
}
