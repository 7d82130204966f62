/*
 * Reports the result of a take-picture command: errors pass through unchanged, and a null reply
 * fails with DataAbortException. Otherwise the reply is unwrapped by the camera's getValidData and
 * succeeds once at least 32 bytes remain; their values are never inspected.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class C20CameraTakePictureCallback(
    private val callback: CompletionCallback?,
    private val camera: C20Camera
) :
    CompletionCallbackWith<ByteArray> {

    override fun onFailure(error: SkyException) {
        callback?.onResult(error)
    }

    override fun onSuccess(t: ByteArray?) {
        if (t == null) {
            callback?.onResult(DataAbortException())
            return
        }
        val data = camera.getValidData(t)
        if (data.size < 32) {  //校验失败数据
            callback?.onResult(DataAbortException())
            return
        }
        callback?.onResult(null)
    }
}
