/*
 * Sets byte 4 of the image settings block from a C20ImageFormat. The block comes from
 * camera.getValidData and must be at least 47 bytes long. It is then sent back under
 * RequestId_SetImage. C20CameraSetImageFormatOnSuccessCallback reports the final outcome. Failures
 * before sending reach callback directly.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

class C20CameraSetImageFormatCallback(
    val callback: CompletionCallback?, val camera: C20Camera,
    val value: C20ImageFormat,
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

        // Byte 4 is overwritten on every call: 1 for PAL_50HZ and 0 for any other format.
        data[4] = when (value) {
            C20ImageFormat.PAL_50HZ -> { //50Hz
                1
            }
            else -> {
                0
            }
        }
        camera.asyncSendCmdData(
            camera.RequestId_SetImage, 17, 0x85, data,
            C20CameraSetImageFormatOnSuccessCallback(callback)
        )
    }

    override fun onFailure(e: SkyException) {
        callback?.onResult(e)
    }

}
