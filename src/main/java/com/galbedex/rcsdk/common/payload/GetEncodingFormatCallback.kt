/*
 * Reads only the encoding format from a camera reply. It uses the same 46-byte minimum and byte 7
 * as GetEncodingConfigCallback, so both report the same format for one reply.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class GetEncodingFormatCallback(
    val callback: CompletionCallbackWith<C20EncodingFormat>,
    val camera: C20Camera
) : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        if (result == null) {
            callback.onFailure(DataAbortException())
            return
        }
        val data = camera.getValidData(result)
        // A reply under 46 bytes after getValidData, like a null one, fails with
        // DataAbortException.
        if (data.size < 46) {
            callback.onFailure(DataAbortException())
            return
        }
        // Code 10 gives H264 and 11 gives H265. Any other byte is reported as a successful
        // UNKNOWN, not as an error.
        when (data[7].toInt() and 0xff) {
            10 -> callback.onSuccess(C20EncodingFormat.H264)
            11 -> callback.onSuccess(C20EncodingFormat.H265)
            else -> callback.onSuccess(C20EncodingFormat.UNKNOWN)
        }
    }

    override fun onFailure(e: SkyException?) {
        callback.onFailure(e)
    }
}
