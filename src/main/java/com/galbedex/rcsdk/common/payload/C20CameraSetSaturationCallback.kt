/*
 * Replaces the saturation byte (index 2) in the image settings block. The block must be at least
 * 47 bytes after camera.getValidData. It is resent under RequestId_SetImage, and all other image
 * settings are kept as read.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

class C20CameraSetSaturationCallback(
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
        // The value is truncated to a byte, so 255 goes out as -1 (0xFF).
        data[2] = value.toByte()
        camera.asyncSendCmdData(
            camera.RequestId_SetImage, 17, 0x85, data,
            C20CameraSetSaturationOnSuccessCallback(callback)
        )
    }

    override fun onFailure(e: SkyException) {
        callback?.onResult(e)
    }
}
