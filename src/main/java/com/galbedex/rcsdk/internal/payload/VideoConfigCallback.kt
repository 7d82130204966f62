/*
 * Decodes a fixed-width string reply into a VideoConfig for the wrapped callback, turning any
 * decoding exception into a failure with code 502.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.VideoConfig
import com.galbedex.rcsdk.core.BytesUtil

class VideoConfigCallback(private val callback: CompletionCallbackWith<VideoConfig>) :
    CompletionCallbackWith<String> {

    override fun onSuccess(result: String?) {
        // Fixed-width reply: 1 + 1 + 2 + 2 + 4 characters
        try {
            // Only a parsed value of 1 gives true; any other value gives false, and the same holds
            // for videoMode.
            val yBox = BytesUtil.parseInt(result!!.substring(0, 1)) == 1
            val videoMode = BytesUtil.parseInt(result.substring(1, 2)) == 1
            // substring(2, 4) takes the characters at indexes 2 and 3.
            val egLvl = BytesUtil.parseInt(result.substring(2, 4))
            val movePara = BytesUtil.parseInt(result.substring(4, 6))
            // A reply shorter than 10 characters throws here and ends as 502; characters past
            // index 9 are ignored.
            val reserve = BytesUtil.parseInt(result.substring(6, 10))
            callback.onSuccess(VideoConfig(yBox, videoMode, egLvl, movePara, reserve))
        } catch (e: Exception) {
            // A null reply also lands here, because the !! check sits inside the try.
            callback.onFailure(SkyException(502, e))
        }
    }

    override fun onFailure(e: SkyException) {
        callback.onFailure(e)
    }
}
