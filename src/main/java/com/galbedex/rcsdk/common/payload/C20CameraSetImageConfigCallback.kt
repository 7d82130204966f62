/*
 * Applies a whole C20ImageConfig to the image settings block in one round trip. The reply from
 * camera.getValidData must hold at least 47 bytes. Bytes 0–5, 11, 12, 18 and 20 are overwritten,
 * and the block is resent under RequestId_SetImage. Each single-setting callback in this package
 * writes one of these same bytes, with identical mappings.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

class C20CameraSetImageConfigCallback(
    val callback: CompletionCallback?, val camera: C20Camera,
    val imageConfig: C20ImageConfig,
) : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        if (result == null) {
            callback?.onResult(DataAbortException())
            return
        }
        val data = camera.getValidData(result)
        if (data.size < 47) {
            callback?.onResult(DataAbortException())
            return
        }

        // Brightness, contrast, saturation and sharpness fill bytes 0 to 3 in that order, each
        // truncated to its low 8 bits.
        data[0] = imageConfig.brightness.toByte()
        data[1] = imageConfig.contrastRatio.toByte()
        data[2] = imageConfig.saturation.toByte()
        data[3] = imageConfig.sharpness.toByte()
        // Only PAL_50HZ yields 1; every other image format writes 0.
        data[4] = when (imageConfig.imageFormat) {
            C20ImageFormat.PAL_50HZ -> { //50Hz
                1
            }
            else -> {
                0
            }
        }
        // The codes do not follow the enum order: NIGHT gets 1 and DAY gets 2.
        when (imageConfig.dayNightMode) {
            C20DayNightMode.AUTO -> data[5] = 0 //自动模式
            C20DayNightMode.DAY -> data[5] = 2 //白天模式
            C20DayNightMode.NIGHT -> data[5] = 1//夜晚模式
        }
        // Any mode other than DIGIT or REAL falls back to 10.
        when (imageConfig.wideDynamicMode) {
            C20WideDynamicMode.DIGIT -> data[11] = 11 //数字模式
            C20WideDynamicMode.REAL -> data[11] = 12 //真实模式
            else -> data[11] = 10
        }
        // Range and exposure are copied without any range check, so values outside a byte wrap,
        // for example 257 becomes 1.
        data[12] = imageConfig.wideDynamicRange.toByte()
        data[18] = imageConfig.exposure.toByte()
        when (imageConfig.flip) {
            FlipMode.None -> {
                data[20] = 10
            }
            FlipMode.Horizontal -> {
                data[20] = 11
            }
            FlipMode.Vertical -> {
                data[20] = 12
            }
            FlipMode.Horizontal_And_Vertical -> {
                data[20] = 13
            }
        }
        camera.asyncSendCmdData(
            camera.RequestId_SetImage, 17, 0x85, data,
            C20CameraSetImageConfigOnSuccessCallback(callback)
        )
    }

    override fun onFailure(e: SkyException) {
        callback?.onResult(e)
    }
}
