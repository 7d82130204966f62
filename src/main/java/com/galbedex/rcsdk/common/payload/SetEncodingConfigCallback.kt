/*
 * Applies a whole C20EncodingConfig in one round trip: the received encoding settings (at least 46
 * bytes) are patched at bytes 1, 5, 6, 7 and 13 and sent back through camera.asyncSendCmdData,
 * with SetEncodingConfigSendCallback reporting the result. Bytes not touched here, and any field
 * whose value has no mapping, keep what arrived.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class SetEncodingConfigCallback(private val callback: CompletionCallback?,
                                         private val camera: C20Camera,
                                         private val encodingConfig: C20EncodingConfig): CompletionCallbackWith<ByteArray> {

    override fun onFailure(error: SkyException) {
        callback?.onResult(error)
    }

    override fun onSuccess(t: ByteArray?) {
        if (t == null) {
            callback?.onResult(DataAbortException())
            return
        }
        val dataBytes = camera.getValidData(t)
        if (dataBytes.size < 46) {
            callback?.onResult(DataAbortException())
            return
        }

        // This is the inverse of the table in ResolutionResultCallback (720P to 3M as 4 to 7); an
        // unmapped resolution such as UNKNOWN leaves byte 1 unchanged.
        when (encodingConfig.resolution) {
            C20Resolution.C20_720P -> {
                dataBytes[1] = 4
            }
            C20Resolution.C20_960P -> {
                dataBytes[1] = 5
            }
            C20Resolution.C20_1080P -> {
                dataBytes[1] = 6
            }
            C20Resolution.C20_3M -> {
                dataBytes[1] = 7
            }
            else -> {
            }
        }

        // Same encoding as SetBitrateCallback: units of 100, low 8 bits kept, so 4000 gives 40.
        dataBytes[5] = ((encodingConfig.bitrate/100) and 0xFF).toByte()

        // Frame rate is stored with an offset of 100: 30 gives 130, which as a signed byte is -126
        // but reads back as 130 when masked with 0xFF.
        dataBytes[6] = (encodingConfig.frameRate + 100).toByte()

        // H264 writes 10 and H265 writes 11; any other format leaves byte 7 as received.
        when (encodingConfig.encodingFormat) {
            C20EncodingFormat.H264 -> {
                dataBytes[7] = 10
            }
            C20EncodingFormat.H265 -> {
                dataBytes[7] = 11
            }
            else -> {
            }
        }

        // Only the low 8 bits of gop are kept, so 300 would be stored as 44.
        dataBytes[13] = encodingConfig.gop.toByte()

        camera.asyncSendCmdData(camera.RequestId_SetEncodingFormat,
            0x11,
            0x83,
            dataBytes, SetEncodingConfigSendCallback(callback))
    }
}
