/*
 * Patches the codec in the camera's encoding settings block and sends the block back. The reply is
 * reduced by camera.getValidData and must hold at least 46 bytes. Byte 7 is then set, and the
 * whole block goes out under RequestId_SetEncodingFormat.
 * C20CameraSetEncodingFormatOnSuccessCallback reports the final outcome. A null reply, short data
 * or a transport failure reaches callback as an error, and nothing is sent.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

class C20CameraSetEncodingFormatCallback(
    val callback: CompletionCallback?, val camera: C20Camera,
    val encodingFormat: C20EncodingFormat,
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

        // A format other than H264 or H265 leaves byte 7 as received, but the block is still sent.
        when (encodingFormat) {
            C20EncodingFormat.H264 -> { //H264
                data[7] = 10
            }
            C20EncodingFormat.H265 -> { //H265
                data[7] = 11
            }
            else -> {
                //不支持的格式
            }
        }
        camera.asyncSendCmdData(
            camera.RequestId_SetEncodingFormat, 17, 0x83, data,
            C20CameraSetEncodingFormatOnSuccessCallback(callback)
        )
    }

    override fun onFailure(e: SkyException) {
        callback?.onResult(e)
    }
}
