/*
 * Decodes a whole C20ImageConfig from one camera reply. After camera.getValidData, the reply must
 * have at least 47 bytes. Bytes 0 to 3 go straight in as unsigned values, bytes 4, 5, 11 and 20
 * are mapped to enums, and bytes 12 and 18 are copied as numbers. Each offset matches a
 * single-value reader in this package, so both paths agree on one reply.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class GetImageConfigCallback(
    val callback: CompletionCallbackWith<C20ImageConfig>,
    val camera: C20Camera
) : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        if (result == null) {
            callback.onFailure(DataAbortException())
            return
        }
        val data = camera.getValidData(result)
        // The highest index read is 20, so the 47-byte minimum covers every access below.
        if (data.size < 47) {
            callback.onFailure(DataAbortException())
            return
        }
        val config = C20ImageConfig()
        // Brightness, contrast, saturation and sharpness are each masked to 0..255.
        config.brightness = data[0].toInt() and 0xff
        config.contrastRatio = data[1].toInt() and 0xff
        config.saturation = data[2].toInt() and 0xff
        config.sharpness = data[3].toInt() and 0xff
        // Code 0 gives NTSC_60HZ and code 1 gives PAL_50HZ; other codes give UNKNOWN.
        when (data[4].toInt() and 0xff) {
            0 -> config.imageFormat = C20ImageFormat.NTSC_60HZ
            1 -> config.imageFormat = C20ImageFormat.PAL_50HZ
            else -> config.imageFormat = C20ImageFormat.UNKNOWN
        }
        // Codes 0, 1 and 2 map to AUTO, NIGHT and DAY, the same mapping as
        // GetDayNightModeCallback.
        when (data[5].toInt() and 0xff) {
            0 -> config.dayNightMode = C20DayNightMode.AUTO
            1 -> config.dayNightMode = C20DayNightMode.NIGHT
            2 -> config.dayNightMode = C20DayNightMode.DAY
            else -> config.dayNightMode = C20DayNightMode.UNKNOWN
        }

        // Codes 10, 11 and 12 give NONE, DIGIT and REAL; other codes give UNKNOWN.
        when (data[11].toInt() and 0xff) {
            10 -> config.wideDynamicMode = C20WideDynamicMode.NONE
            11 -> config.wideDynamicMode = C20WideDynamicMode.DIGIT
            12 -> config.wideDynamicMode = C20WideDynamicMode.REAL
            else -> config.wideDynamicMode = C20WideDynamicMode.UNKNOWN
        }
        // The wide dynamic range level is kept raw, whatever mode byte 11 reported.
        config.wideDynamicRange = data[12].toInt() and 0xff
        config.exposure = data[18].toInt() and 0xff
        val flipValue = data[20].toInt() and 0xff
        // Unknown codes give FlipMode.UNKNOWN rather than a failure, so the config is always
        // delivered once the length check passes.
        when (flipValue) {
            10 -> config.flip = FlipMode.None
            11 -> config.flip = FlipMode.Horizontal
            12 -> config.flip = FlipMode.Vertical
            13 -> config.flip = FlipMode.Horizontal_And_Vertical
            else -> config.flip = FlipMode.UNKNOWN
        }
        callback.onSuccess(config)
    }

    override fun onFailure(e: SkyException?) {
        callback.onFailure(e)
    }
}
