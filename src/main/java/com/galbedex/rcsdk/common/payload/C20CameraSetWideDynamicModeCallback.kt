/*
 * Sets the wide dynamic mode code in byte 11 of the image settings block. The block comes from
 * camera.getValidData and must be at least 47 bytes long. It is resent under RequestId_SetImage.
 * C20CameraSetWideDynamicModeOnSuccessCallback reports the final outcome.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

class C20CameraSetWideDynamicModeCallback(
    val callback: CompletionCallback?, val camera: C20Camera,
    val value: C20WideDynamicMode,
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

        // DIGIT writes 11 and REAL writes 12; any other mode writes 10. This matches the mapping
        // in C20CameraSetImageConfigCallback.
        when (value) {
            C20WideDynamicMode.DIGIT -> data[11] = 11 //数字模式
            C20WideDynamicMode.REAL -> data[11] = 12 //真实模式
            else -> data[11] = 10
        }
        camera.asyncSendCmdData(
            camera.RequestId_SetImage, 17, 0x85, data,
            C20CameraSetWideDynamicModeOnSuccessCallback(callback)
        )
    }

    override fun onFailure(e: SkyException) {
        callback?.onResult(e)
    }
}
