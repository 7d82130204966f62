/*
 * Validates a camera state reply and hands the processed bytes on without decoding them. A null
 * reply, or fewer than 6 bytes after camera.getValidData, becomes a DataAbortException.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class GetCameraStateCallback(
    val callback: CompletionCallbackWith<ByteArray>,
    val camera: C20Camera
) : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        if (result == null) {
            callback.onFailure(DataAbortException())
            return
        }
        val data = camera.getValidData(result)
        if (data.size < 6) {
            callback.onFailure(DataAbortException())
            return
        }
        // The caller receives the array returned by getValidData, not the original result.
        callback.onSuccess(data)
    }

    override fun onFailure(e: SkyException?) {
        callback.onFailure(e)
    }
}
