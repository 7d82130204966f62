/*
 * Completes a wide dynamic range change from the reply to an earlier request: the reply is
 * unwrapped, byte 12 is overwritten with the requested value, and the whole block is sent back as
 * a set-image command, whose reply goes to the next callback in the chain.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class C20CameraSetWideDynamicRangeCallback(
    private val callback: CompletionCallback?,
    private val camera: C20Camera,
    private val value: Int
) : CompletionCallbackWith<ByteArray> {

    override fun onFailure(error: SkyException) {
        callback?.onResult(error)
    }

    override fun onSuccess(t: ByteArray?) {
        if (t == null) {
            callback?.onResult(DataAbortException())
            return
        }
        val data = camera.getValidData(t)
        // Fewer than 47 valid bytes means there is no full block to patch and resend, so the
        // caller gets DataAbortException instead.
        if (data.size < 47) {
            callback?.onResult(DataAbortException())
            return
        }
        data[12] = value.toByte()
        camera.asyncSendCmdData(
            camera.RequestId_SetImage, 0x11, 133, data,
            C20CameraSetWideDynamicRangeOnSuccessCallback(callback)
        )
    }
}
