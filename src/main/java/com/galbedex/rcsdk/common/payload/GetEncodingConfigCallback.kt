/*
 * Builds a full C20EncodingConfig from one camera reply. After camera.getValidData and a 46-byte
 * minimum, it fills resolution, bitrate, frame rate, encoding format and GOP from fixed offsets.
 * These use the same offsets and scaling as the single-value bitrate, frame rate, format and GOP
 * readers.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class GetEncodingConfigCallback(
    val callback: CompletionCallbackWith<C20EncodingConfig>,
    val camera: C20Camera
) : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        if (result == null) {
            callback.onFailure(DataAbortException())
            return
        }
        val data = camera.getValidData(result)
        if (data.size < 46) {
            callback.onFailure(DataAbortException())
            return
        }
        val config = C20EncodingConfig()
        // Resolution codes 4 to 7 map to 720P, 960P, 1080P and 3M; any other code gives UNKNOWN
        // without failing.
        when (data[1].toInt() and 0xff) {
            4 -> config.resolution = C20Resolution.C20_720P
            5 -> config.resolution = C20Resolution.C20_960P
            6 -> config.resolution = C20Resolution.C20_1080P
            7 -> config.resolution = C20Resolution.C20_3M
            else -> config.resolution = C20Resolution.UNKNOWN
        }
        // A raw byte of 20 becomes 2000.
        config.bitrate = (data[5].toInt() and 0xff) * 100
        // Frame rate is stored offset by 100, so raw 125 gives 25, and a raw value below 100 gives
        // a negative number.
        config.frameRate = (data[6].toInt() and 0xff) - 100
        // Only 10 and 11 are recognised, as H264 and H265.
        when (data[7].toInt() and 0xff) {
            10 -> config.encodingFormat = C20EncodingFormat.H264
            11 -> config.encodingFormat = C20EncodingFormat.H265
            else -> config.encodingFormat = C20EncodingFormat.UNKNOWN
        }
        // GOP is taken as the raw unsigned byte, 0..255.
        config.gop = data[13].toInt() and 0xff
        callback.onSuccess(config)
    }

    override fun onFailure(e: SkyException?) {
        callback.onFailure(e)
    }
}
