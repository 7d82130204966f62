/*
 * Reads only the image format from a camera reply, using the same 47-byte minimum and byte 4 as
 * GetImageConfigCallback.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class GetImageFormatCallback(
    val callback: CompletionCallbackWith<C20ImageFormat>,
    val camera: C20Camera
) : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        if (result == null) {
            callback.onFailure(DataAbortException())
            return
        }
        val data = camera.getValidData(result)
        // Null and short replies both fail with DataAbortException, so callers never see a
        // partially read value.
        if (data.size < 47) {
            callback.onFailure(DataAbortException())
            return
        }
        // Code 0 gives NTSC_60HZ and code 1 gives PAL_50HZ. Any other byte succeeds with UNKNOWN
        // instead of failing.
        when (data[4].toInt() and 0xff) {
            0 -> callback.onSuccess(C20ImageFormat.NTSC_60HZ)
            1 -> callback.onSuccess(C20ImageFormat.PAL_50HZ)
            else -> callback.onSuccess(C20ImageFormat.UNKNOWN)
        }
    }

    override fun onFailure(e: SkyException?) {
        callback.onFailure(e)
    }
}
