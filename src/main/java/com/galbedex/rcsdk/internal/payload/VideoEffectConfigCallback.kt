/*
 * Decodes a 12-character reply into a VideoEffectConfig, filling its fields one by one and turning
 * any decoding exception into a failure with code 502.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.VideoEffectConfig
import com.galbedex.rcsdk.core.BytesUtil

class VideoEffectConfigCallback(private val callback: CompletionCallbackWith<VideoEffectConfig>) :
    CompletionCallbackWith<String> {

    override fun onSuccess(result: String?) {
        try {
            // A fresh config is built on each call, so a reply that fails midway never delivers a
            // partly filled object.
            val config = VideoEffectConfig()
            config.id = BytesUtil.parseInt(result!!.substring(0, 1))
            config.style = BytesUtil.parseInt(result.substring(1, 2))
            // After the two single-character fields, each remaining field takes two characters,
            // e.g. tone is indexes 2 and 3.
            config.tone = BytesUtil.parseInt(result.substring(2, 4))
            config.brightness = BytesUtil.parseInt(result.substring(4, 6))
            config.saturation = BytesUtil.parseInt(result.substring(6, 8))
            config.contrastRatio = BytesUtil.parseInt(result.substring(8, 10))
            // A reply shorter than 12 characters throws here and ends as 502.
            config.sharpness = BytesUtil.parseInt(result.substring(10, 12))
            callback.onSuccess(config)
        } catch (e: Exception) {
            callback.onFailure(SkyException(502, e))
        }
    }

    override fun onFailure(e: SkyException) {
        callback.onFailure(e)
    }
}
