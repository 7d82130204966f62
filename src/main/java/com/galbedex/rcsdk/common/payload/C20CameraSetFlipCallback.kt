/*
 * Sets the flip mode in the camera's image settings block. The data from camera.getValidData must
 * be at least 47 bytes long. Byte 20 gets a code for the requested FlipMode, and the block is
 * resent under RequestId_SetImage. C20CameraSetFlipOnSuccessCallback reports the final outcome. A
 * null or short reply ends with DataAbortException and sends nothing.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

class C20CameraSetFlipCallback(
    val callback: CompletionCallback?, val camera: C20Camera,
    val mode: FlipMode,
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

        // The four FlipMode cases map to 10 through 13; for example, Vertical writes 12.
        // C20CameraSetImageConfigCallback uses the same mapping for the same byte.
        when (mode) {
            FlipMode.None -> {
                data[20] = 10
            }
            FlipMode.Horizontal -> {
                data[20] = 11
            }
            FlipMode.Vertical -> {
                data[20] = 12
            }
            FlipMode.Horizontal_And_Vertical -> {
                data[20] = 13
            }
        }
        camera.asyncSendCmdData(
            camera.RequestId_SetImage, 17, 0x85, data,
            C20CameraSetFlipOnSuccessCallback(callback)
        )
    }

    override fun onFailure(e: SkyException) {
        callback?.onResult(e)
    }
}
