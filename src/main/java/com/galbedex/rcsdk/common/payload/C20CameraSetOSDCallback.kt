/*
 * Updates the on-screen display flags in the camera's OSD block. That block must be at least 96
 * bytes after camera.getValidData. It is sent back under RequestId_SetOSD with command 0x90,
 * rather than the image or encoding commands used elsewhere.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

class C20CameraSetOSDCallback(
    val callback: CompletionCallback?, val camera: C20Camera,
    val osdMode: C20OSDMode,
) : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        if (result == null) {
            callback?.onResult(DataAbortException())
            return
        }
        val data = camera.getValidData(result)
        if (data.size < 96) {
            callback?.onResult(DataAbortException())
            return
        }
        // Each boolean becomes 1 or 0. Byte 0 holds the time flag and byte 3 the zoom flag, while
        // bytes 1, 2 and the rest are sent as received.
        data[0] = (if (osdMode.timeEnable) 1 else 0).toByte()
        data[3] = (if (osdMode.zoomEnable) 1 else 0).toByte()
        camera.asyncSendCmdData(
            camera.RequestId_SetOSD, 17, 0x90, data,
            C20CameraSetOSDOnSuccessCallback(callback)
        )
    }

    override fun onFailure(e: SkyException) {
        callback?.onResult(e)
    }
}
