/*
 * Sets the resolution code in byte 1 of the encoding settings block. The data comes from
 * camera.getValidData and must be at least 46 bytes long. It is resent under
 * RequestId_SetEncodingFormat, and C20CameraSetResolutionOnSuccessCallback reports the final
 * outcome. A null reply or short data produces DataAbortException without sending.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

class C20CameraSetResolutionCallback(
    val callback: CompletionCallback?, val camera: C20Camera,
    val c20Resolution: C20Resolution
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

        // 720P through 3M map to 0x04 through 0x07; for example, C20_1080P writes 0x06. Any other
        // resolution leaves byte 1 untouched, yet the unchanged block is still sent.
        when (c20Resolution) {
            C20Resolution.C20_720P -> { //720P
                data[1] = 0x04
            }
            C20Resolution.C20_960P -> { //960P
                data[1] = 0x05
            }
            C20Resolution.C20_1080P -> { //1080P
                data[1] = 0x06
            }
            C20Resolution.C20_3M -> { //3M
                data[1] = 0x07
            }
            else -> {
                //不支持的分辨率
            }
        }
        camera.asyncSendCmdData(
            camera.RequestId_SetEncodingFormat, 17, 0x83, data,
            C20CameraSetResolutionOnSuccessCallback(callback)
        )
    }

    override fun onFailure(e: SkyException) {
        callback?.onResult(e)
    }
}
