/*
 * Drives a C20 camera payload over a pipeline with a small request and reply protocol. Each getter
 * or setter checks its arguments and then calls asyncSendCmdData, which queues a request in the
 * shared AsyncRequestHandler. sendCmdData frames the command pair and any payload behind a 10-byte
 * header and writes it. Every chunk that arrives through onReadData goes back to that handler,
 * where each request's filter tests whether bytes 6 and 7 echo its command pair. Setters for
 * encoding, image and OSD values send the same query as the matching getter and carry the new
 * value only inside the callback they build, while connecting sends the clock and starts a thread
 * that polls camera state every 15 seconds.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.button.ButtonAction
import com.galbedex.rcsdk.common.button.CameraButtonHandler
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DisconnectException
import com.galbedex.rcsdk.common.error.InvalidArgumentExecption
import com.galbedex.rcsdk.common.pipeline.Pipeline
import com.galbedex.rcsdk.utils.AsyncRequestHandler
import com.galbedex.rcsdk.utils.HexFormatter
import com.galbedex.rcsdk.log.Logger
import java.util.Calendar

class C20Camera(
    payloadIndexType: PayloadIndexType,
    pipeline: Pipeline,
    connectId: String,
) : BasePayload(payloadIndexType, pipeline, connectId) {
    /**
     * Shared by every request this camera sends: onReadData feeds it replies and release clears
     * it.
     */
    private val asyncRequestHandler = AsyncRequestHandler<ByteArray>()

    /**
     * Null until the first onConnected and again after onDisconnect; each connect creates a new
     * thread, because a Thread object cannot be started twice.
     */
    private var readStateThread: ReadStateThread? = null

    // 是否开启调试
    private var isDebug = false

    override val payloadType: PayloadType
        get() = PayloadType.C20_CAMERA

    /**
     * Each chunk goes to the request handler before any logging, so the debug flag never changes
     * which replies are matched; with debug on, the raw bytes are also logged as hex.
     */
    override fun onReadData(data: ByteArray) {
        asyncRequestHandler.receive(data)
        if (isDebug) {
            Logger.get().log(HexFormatter.format(data))
        }
    }

    /**
     * 获取当前配置的画质（分辨率）
     */
    fun getResolution(callback: CompletionCallbackWith<C20Resolution?>) {
        // Uses the same 0x11/0x3 query and request id as every encoding getter and setter;
        // getResolutionCallback turns the reply into a C20Resolution.
        asyncSendCmdData(
            RequestId_GetEncodingFormat,
            0x11,
            0x3,
            null,
            getResolutionCallback(
                callback,
                this
            )
        )
    }

    /**
     * 设置透传串口参数
     */
    fun setTTBaudRate(
        baudRate: C20SerialPortBaudRate,
        callback: CompletionCallback?,
    ) {
        // UNKNOWN is rejected before anything is sent, so the callback gets
        // InvalidArgumentExecption at once on the caller's thread, and nothing is reported if the
        // callback is null.
        if (baudRate == C20SerialPortBaudRate.UNKNOWN) {
            callback?.onResult(InvalidArgumentExecption())
            return
        }
        // The 12-byte payload has bytes 0 and 2 to 5 fixed and byte 1 set from the baud rate,
        // while bytes 6 to 11 stay zero.
        val param = ByteArray(12)
        param[0] = 0x01
        // Only B115200 writes byte 1; any other value that is not UNKNOWN reaches the empty else
        // branch and leaves byte 1 at 0.
        when (baudRate) {
            C20SerialPortBaudRate.B115200 -> {
                param[1] = 9
            }

            else -> {}
        }
        param[2] = 0
        param[3] = 1
        param[4] = 0
        param[5] = 8
        // This setter sends its settings as payload under cmd2 0x96, while getTTBaudRate queries
        // cmd2 0x16; 0x96 is negative as a signed byte, and the masking in checkResponseData still
        // lets the reply match.
        asyncSendCmdData(
            RequestId_TransparentTransmission,
            0x11,
            0x96, param, setTTBaudRateCallback(callback)
        )
    }

    /**
     * Sends no payload and uses RequestId_TransparentTransmission, the same id as setTTBaudRate,
     * the two TT data switches and reboot.
     */
    fun getTTBaudRate(callback: CompletionCallbackWith<C20SerialPortBaudRate>) {
        asyncSendCmdData(
            RequestId_TransparentTransmission,
            0x11,
            0x16, null, getTTBaudRateCallback(
                callback,
                this
            )
        )
    }

    /**
     * @param callback 参数无效时返回 InvalidArgumentExecption，内容为无效字段名:
     * <p>resolution、bitrate、frameRate、gop、encodingFormat
     */
    fun setEncodingConfig(
        encodingConfig: C20EncodingConfig,
        callback: CompletionCallback?,
    ) {
        // Fields are checked in this order and only the first bad one is named, so a config with
        // bitrate 100 and frameRate 0 reports "bitrate". All ranges are inclusive, so 200 and 6000
        // are both valid bitrates.
        if (encodingConfig.resolution == C20Resolution.UNKNOWN) {
            callback?.onResult(InvalidArgumentExecption("resolution"))
            return
        }
        if (encodingConfig.bitrate !in 200..6000) {
            callback?.onResult(InvalidArgumentExecption("bitrate"))
            return
        }
        if (encodingConfig.frameRate < 1 || encodingConfig.frameRate > 30) {
            callback?.onResult(InvalidArgumentExecption("frameRate"))
            return
        }
        if (encodingConfig.gop < 1 || encodingConfig.gop > 200) {
            callback?.onResult(InvalidArgumentExecption("gop"))
            return
        }
        if (encodingConfig.encodingFormat == C20EncodingFormat.UNKNOWN) {
            callback?.onResult(InvalidArgumentExecption("encodingFormat"))
            return
        }
        // No field of encodingConfig goes into the payload: the 0x11/0x3 query goes out with no
        // data, and the config reaches setEncodingConfigCallback only as an argument.
        asyncSendCmdData(
            RequestId_GetEncodingFormat,
            0x11,
            0x3,
            null,
            setEncodingConfigCallback(callback, this, encodingConfig)
        )
    }

    /**
     * Same query and request id as getResolution; only the callback that reads the reply differs.
     */
    fun getEncodingConfig(callback: CompletionCallbackWith<C20EncodingConfig>) {
        asyncSendCmdData(
            RequestId_GetEncodingFormat,
            0x11,
            0x3,
            null,
            getEncodingConfigCallback(
                callback,
                this
            )
        )
    }

    fun setResolution(
        c20Resolution: C20Resolution,
        callback: CompletionCallback?,
    ) {
        // Rejected at once without a field name, unlike setEncodingConfig, which names the bad
        // field.
        if (c20Resolution == C20Resolution.UNKNOWN) {
            callback?.onResult(InvalidArgumentExecption())
            return
        }
        // Like the other single-field encoding setters, this sends the shared query with no data
        // and passes c20Resolution only to its callback.
        asyncSendCmdData(
            RequestId_GetEncodingFormat,
            0x11,
            0x3,
            null,
            setResolutionCallback(
                callback,
                this,
                c20Resolution
            )
        )
    }

    /**
     * 关闭透传数据
     */
    private fun closeTTData(callback: CompletionCallback?) {
        // Uses the same 0x22/0x35 command as openTTData; the two 3-byte payloads differ only in
        // their first byte.
        val param = byteArrayOf(0x20, 0x01, 0x00)
        asyncSendCmdData(
            RequestId_TransparentTransmission,
            0x22,
            0x35, param, closeTTDataCallback(callback)
        )
    }

    private fun openTTData(callback: CompletionCallback?) {
        val param = byteArrayOf(0x10, 0x01, 0x00)
        asyncSendCmdData(
            RequestId_TransparentTransmission,
            0x22,
            0x35, param, openTTDataCallback(callback)
        )
    }

    fun getBitrate(callback: CompletionCallbackWith<Int>) {
        asyncSendCmdData(
            RequestId_GetEncodingFormat,
            0x11,
            0x03,
            null,
            getBitrateCallback(callback, this)
        )
    }

    fun setBitrate(
        bitrate: Int,
        callback: CompletionCallback?,
    ) {
        // The inclusive range 200..6000 is the same bound setEncodingConfig applies to bitrate, so
        // a change to one should be made to the other.
        if (bitrate < 200 || bitrate > 6000) {
            callback?.onResult(InvalidArgumentExecption())
            return
        }
        asyncSendCmdData(
            RequestId_GetEncodingFormat,
            0x11,
            0x03,
            null,
            setBitrateCallback(callback, this, bitrate)
        )
    }

    fun getFrameRate(callback: CompletionCallbackWith<Int>) {
        asyncSendCmdData(
            RequestId_GetEncodingFormat,
            0x11,
            0x03,
            null,
            getFrameRateCallback(
                callback,
                this
            )
        )
    }

    fun setFrameRate(
        frameRate: Int,
        callback: CompletionCallback?,
    ) {
        // Accepts 1 to 30 inclusive, the same bounds as the frameRate check in setEncodingConfig.
        if (frameRate < 1 || frameRate > 30) {
            callback?.onResult(InvalidArgumentExecption())
            return
        }
        asyncSendCmdData(
            RequestId_GetEncodingFormat,
            0x11,
            0x03,
            null,
            setFrameRateCallback(callback, this, frameRate)
        )
    }

    fun getGOP(callback: CompletionCallbackWith<Int>) {
        asyncSendCmdData(
            RequestId_GetEncodingFormat,
            0x11,
            0x03,
            null,
            getGOPCallback(callback, this)
        )
    }

    fun setGOP(
        gop: Int,
        callback: CompletionCallback?,
    ) {
        // Accepts 1 to 200 inclusive, matching the gop check in setEncodingConfig.
        if (gop < 1 || gop > 200) {
            callback?.onResult(InvalidArgumentExecption())
            return
        }
        asyncSendCmdData(
            RequestId_GetEncodingFormat,
            0x11,
            0x03,
            null,
            setGOPCallback(callback, this, gop)
        )
    }

    fun getEncodingFormat(callback: CompletionCallbackWith<C20EncodingFormat?>) {
        asyncSendCmdData(
            RequestId_GetEncodingFormat,
            0x11,
            0x03,
            null,
            getEncodingFormatCallback(
                callback,
                this
            )
        )
    }

    fun setEncodingFormat(
        encodingFormat: C20EncodingFormat,
        callback: CompletionCallback?,
    ) {
        if (encodingFormat == C20EncodingFormat.UNKNOWN) {
            callback?.onResult(InvalidArgumentExecption())
            return
        }
        asyncSendCmdData(
            RequestId_GetEncodingFormat,
            0x11,
            0x03,
            null,
            setEncodingFormatCallback(callback, this, encodingFormat)
        )
    }

    /**
     * Image settings have their own query, 0x11/0x05 under RequestId_GetImage, and every image
     * getter and setter below shares it.
     */
    fun getImageConfig(callback: CompletionCallbackWith<C20ImageConfig?>) {
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            getImageConfigCallback(
                callback,
                this
            )
        )
    }

    /**
     * @param imageConfig C20ImageConfig 属性范围: imageFormat、dayNightMode、wideDynamicMode、flip 不可为 UNKNOWN，
     * wideDynamicRange 为 [1,100]，其余为 [1,255]
     *
     * @param callback
     */
    fun setImageConfig(
        imageConfig: C20ImageConfig,
        callback: CompletionCallback?,
    ) {
        // Checks run top to bottom and stop at the first failure, whose field name goes into the
        // exception. wideDynamicRange alone is limited to 1..100 and the other numeric fields to
        // 1..255; the === checks on enum constants give the same result as ==.
        if (imageConfig.brightness < 1 || imageConfig.brightness > 255) {
            callback?.onResult(InvalidArgumentExecption("brightness"))
            return
        }
        if (imageConfig.contrastRatio < 1 || imageConfig.contrastRatio > 255) {
            callback?.onResult(InvalidArgumentExecption("contrastRatio"))
            return
        }
        if (imageConfig.saturation < 1 || imageConfig.saturation > 255) {
            callback?.onResult(InvalidArgumentExecption("saturation"))
            return
        }
        if (imageConfig.sharpness < 1 || imageConfig.sharpness > 255) {
            callback?.onResult(InvalidArgumentExecption("sharpness"))
            return
        }
        if (imageConfig.imageFormat === C20ImageFormat.UNKNOWN) {
            callback?.onResult(InvalidArgumentExecption("imageFormat"))
            return
        }
        if (imageConfig.dayNightMode === C20DayNightMode.UNKNOWN) {
            callback?.onResult(InvalidArgumentExecption("dayNightMode"))
            return
        }
        if (imageConfig.wideDynamicMode === C20WideDynamicMode.UNKNOWN) {
            callback?.onResult(InvalidArgumentExecption("wideDynamicMode"))
            return
        }
        if (imageConfig.wideDynamicRange < 1 || imageConfig.wideDynamicRange > 100) {
            callback?.onResult(InvalidArgumentExecption("wideDynamicRange"))
            return
        }
        if (imageConfig.exposure < 1 || imageConfig.exposure > 255) {
            callback?.onResult(InvalidArgumentExecption("exposure"))
            return
        }
        if (imageConfig.flip === FlipMode.UNKNOWN) {
            callback?.onResult(InvalidArgumentExecption("flip"))
            return
        }
        // As with encoding, the checked config is not sent as payload; it goes to
        // setImageConfigCallback with the plain 0x11/0x05 query.
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            setImageConfigCallback(callback, this, imageConfig)
        )
    }

    /**
     * 获取图像格式
     *
     * @param callback
     */
    fun getImageFormat(callback: CompletionCallbackWith<C20ImageFormat?>) {
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            getImageFormatCallback(
                callback,
                this
            )
        )
    }

    /**
     * 设置图像格式
     *
     * @param value
     * @param callback
     */
    fun setImageFormat(
        value: C20ImageFormat,
        callback: CompletionCallback?,
    ) {
        if (value == C20ImageFormat.UNKNOWN) {
            callback?.onResult(InvalidArgumentExecption())
            return
        }
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            setImageFormatCallback(
                callback,
                this,
                value
            )
        )
    }

    /**
     * 获取亮度
     *
     * @param callback
     */
    fun getBrightness(callback: CompletionCallbackWith<Int>) {
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            getBrightnessCallback(callback, this)
        )
    }

    /**
     * 设置亮度
     *
     * @param value
     * @param callback
     */
    fun setBrightness(
        value: Int,
        callback: CompletionCallback?,
    ) {
        // Range 1..255 applies here and in the other single-value image setters, except
        // setWideDynamicRange.
        if (value < 1 || value > 255) {
            callback?.onResult(InvalidArgumentExecption())
            return
        }
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            setBrightnessCallback(
                callback,
                this,
                value
            )
        )
    }

    /**
     * 获取对比度
     *
     * @param callback
     */
    fun getContrastRatio(callback: CompletionCallbackWith<Int>) {
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            getContrastRatioCallback(callback, this)
        )
    }

    /**
     * 设置对比度
     *
     * @param value
     * @param callback
     */
    fun setContrastRatio(
        value: Int,
        callback: CompletionCallback?,
    ) {
        if (value < 1 || value > 255) {
            callback?.onResult(InvalidArgumentExecption())
            return
        }
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            setContrastRatioCallback(callback, this, value)
        )
    }

    /**
     * 获取饱和度
     * @param callback
     */
    fun getSaturation(callback: CompletionCallbackWith<Int>) {
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            getSaturationCallback(callback, this)
        )
    }

    /**
     * 设置饱和度
     *
     * @param value
     * @param callback
     */
    fun setSaturation(
        value: Int,
        callback: CompletionCallback?,
    ) {
        if (value < 1 || value > 255) {
            callback?.onResult(InvalidArgumentExecption())
            return
        }
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            setSaturationCallback(
                callback,
                this,
                value
            )
        )
    }

    /**
     * 获取锐度
     *
     * @param callback
     */
    fun getSharpness(callback: CompletionCallbackWith<Int>) {
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            getSharpnessCallback(callback, this)
        )
    }

    /**
     * 设置锐度
     *
     * @param value
     * @param callback
     */
    fun setSharpness(
        value: Int,
        callback: CompletionCallback?,
    ) {
        if (value < 1 || value > 255) {
            callback?.onResult(InvalidArgumentExecption())
            return
        }
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            setSharpnessCallback(
                callback,
                this,
                value
            )
        )
    }

    /**
     * 获取白日/黑夜模式
     *
     * @param callback
     */
    fun getDayNightMode(callback: CompletionCallbackWith<C20DayNightMode?>) {
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            getDayNightModeCallback(callback, this)
        )
    }

    /**
     * 设置白日/黑夜模式
     *
     * @param mode
     * @param callback
     */
    fun setDayNightMode(
        mode: C20DayNightMode,
        callback: CompletionCallback?,
    ) {
        if (mode == C20DayNightMode.UNKNOWN) {
            callback?.onResult(InvalidArgumentExecption())
            return
        }
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            setDayNightModeCallback(
                callback,
                this,
                mode
            )
        )
    }

    /**
     * 获取超宽动态模式
     *
     * @param callback
     */
    fun getWideDynamicMode(callback: CompletionCallbackWith<C20WideDynamicMode?>) {
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            getWideDynamicModeCallback(
                callback,
                this
            )
        )
    }

    /**
     * 设置超宽动态模式
     *
     * @param value
     * @param callback
     */
    fun setWideDynamicMode(
        value: C20WideDynamicMode,
        callback: CompletionCallback?,
    ) {
        if (value == C20WideDynamicMode.UNKNOWN) {
            callback?.onResult(InvalidArgumentExecption())
            return
        }
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            setWideDynamicModeCallback(
                callback,
                this,
                value
            )
        )
    }

    /**
     * 获取超宽动态强度
     *
     * @param callback
     */
    fun getWideDynamicRange(callback: CompletionCallbackWith<Int>) {
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            getWideDynamicRangeCallback(callback, this)
        )
    }

    /**
     * 设置超宽动态强度
     *
     * @param value
     * @param callback
     */
    fun setWideDynamicRange(
        value: Int,
        callback: CompletionCallback?,
    ) {
        // The one image value capped at 100 instead of 255, the same limit setImageConfig applies.
        if (value < 1 || value > 100) {
            callback?.onResult(InvalidArgumentExecption())
            return
        }
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            setWideDynamicRangeCallback(callback, this, value)
        )
    }

    /**
     * 获取曝光值
     *
     * @param callback
     */
    fun getExposure(callback: CompletionCallbackWith<Int>) {
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            getExposureCallback(callback, this)
        )
    }

    /**
     * 设置曝光值
     *
     * @param value
     * @param callback
     */
    fun setExposure(
        value: Int,
        callback: CompletionCallback?,
    ) {
        if (value < 1 || value > 255) {
            callback?.onResult(InvalidArgumentExecption())
            return
        }
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            setExposureCallback(callback, this, value)
        )
    }

    /**
     * 获取翻转模式
     *
     * @param callback
     */
    fun getFlip(callback: CompletionCallbackWith<FlipMode?>) {
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            getFlipCallback(callback, this)
        )
    }

    /**
     * 设置翻转模式
     *
     * @param mode
     * @param callback
     */
    fun setFlip(
        mode: FlipMode,
        callback: CompletionCallback?,
    ) {
        if (mode == FlipMode.UNKNOWN) {
            callback?.onResult(InvalidArgumentExecption())
            return
        }
        asyncSendCmdData(
            RequestId_GetImage,
            0x11,
            0x05,
            null,
            setFlipCallback(
                callback,
                this,
                mode
            )
        )
    }

    fun startZoomIn(callback: CompletionCallback?) {
        // Zoom and focus moves use cmd 0x22/0x31 with a 3-byte payload. The start methods here and
        // in startZoomOut, startFucusFar and startFucusNear differ only in the first byte, and
        // each has a middle byte of 0.
        val param = byteArrayOf(11, 0, 1)
        asyncSendCmdData(
            RequestId_StartZoomIn,
            0x22, 0x31, param, startZoomInCallback(callback)
        )
    }

    fun stopZoomOrFucus(callback: CompletionCallback?) {
        // Same first byte as startZoomIn but with a middle byte of 1; of the methods here, it is
        // the only one that sends a 0x31 frame with that middle byte.
        val param = byteArrayOf(11, 1, 1)
        asyncSendCmdData(
            RequestId_StopZoomIn,
            0x22, 0x31, param, stopZoomOrFucusCallback(callback)
        )
    }

    fun startZoomOut(callback: CompletionCallback?) {
        val param = byteArrayOf(12, 0, 1)
        asyncSendCmdData(
            RequestId_StartZoomOut,
            0x22, 0x31, param, startZoomOutCallback(callback)
        )
    }

    fun startFucusFar(callback: CompletionCallback?) {
        val param = byteArrayOf(14, 0, 1)
        asyncSendCmdData(
            RequestId_StartFucusFar,
            0x22, 0x31, param, startFucusFarCallback(callback)
        )
    }

    fun startFucusNear(callback: CompletionCallback?) {
        val param = byteArrayOf(13, 0, 1)
        asyncSendCmdData(
            RequestId_StartFucusNear,
            0x22, 0x31, param, startFucusNearCallback(callback)
        )
    }

    /**
     * 拍照
     */
    fun takePicture(callback: CompletionCallback?) {
        // takePicture, startRecordVideo and stopRecordVideo each send a 32-byte payload on cmd
        // 0x33/0x81 with byte 0 set to 10. Only byte 1 differs (12, 11 and 10), and bytes 2 to 31
        // stay zero.
        val param = ByteArray(32)
        param[0] = 10
        param[1] = 12
        asyncSendCmdData(
            RequestId_TakePicture,
            0x33,
            0x81, param, takePictureCallback(callback, this)
        )
    }

    fun startRecordVideo(callback: CompletionCallback?) {
        val param = ByteArray(32)
        param[0] = 10
        param[1] = 11
        asyncSendCmdData(
            RequestId_StartRecordVideo,
            0x33,
            0x81, param, startRecordVideoCallback(callback, this)
        )
    }

    fun stopRecordVideo(callback: CompletionCallback?) {
        val param = ByteArray(32)
        param[0] = 10
        param[1] = 10
        asyncSendCmdData(
            RequestId_StopRecordVideo,
            0x33,
            0x81, param, stopRecordVideoCallback(callback, this)
        )
    }

    /**
     * OSD has its own query, 0x11/0x10, shared with setOSD.
     */
    fun getOSD(callback: CompletionCallbackWith<C20OSDMode>) {
        asyncSendCmdData(
            RequestId_GetOSD,
            0x11,
            0x10,
            null,
            getOSDCallback(callback, this)
        )
    }

    fun setOSD(
        osdMode: C20OSDMode,
        callback: CompletionCallback?,
    ) {
        // Any osdMode is accepted here; it is not sent as data but handed to setOSDCallback along
        // with the OSD query.
        asyncSendCmdData(
            RequestId_GetOSD,
            0x11,
            0x10,
            null,
            setOSDCallback(callback, this, osdMode)
        )
    }

    fun getCameraState(callback: CompletionCallbackWith<ByteArray>) {
        // RequestId_GetState holds 0, so this request has the same id string "0" as getZoom; the
        // poll thread calls this method while connected.
        asyncSendCmdData(
            RequestId_GetState,
            0x33,
            0x55,
            null,
            getCameraStateCallback(callback, this)
        )
    }

    /**
     * 获取版本
     */
    fun getVersion(callback: CompletionCallbackWith<ByteArray>) {
        // Uses -1 as its request id, which is neither of the two ids that skip tagging, so the
        // request gets the tag "17,1".
        asyncSendCmdData(
            -1,
            0x11,
            0x01,
            null,
            getVersionCallback(callback, this)
        )
    }

    fun reboot(callback: CompletionCallback?) {
        // 0x55 fits in a byte but 0xAA is above Byte.MAX_VALUE, so toByte turns it into -86 with
        // the same bit pattern.
        val param = byteArrayOf(0x55.toByte(), (0xAA).toByte())
        asyncSendCmdData(
            RequestId_TransparentTransmission,
            0x33,
            0x52, param, rebootCallback(callback)
        )
    }

    fun getZoom(callback: CompletionCallbackWith<Int>) {
        // Unlike the other getters, this sends a 2-byte payload of zeros, and it passes the
        // literal 0 as its request id.
        asyncSendCmdData(
            0,
            0x22,
            0x4A,
            byteArrayOf(0x00, 0x00),
            getZoomCallback(callback, this)
        )
    }

    /**
     * Polls camera state until close is called. The request goes out before the first sleep, so
     * one poll happens as soon as the thread starts.
     */
    inner class ReadStateThread : Thread() {
        private var isRun = false
        override fun run() {
            super.run()
            // close clears isRun and then interrupts, so an interrupted sleep throws into the
            // catch below and the loop ends at the next isRun check.
            while (isRun) {
                try {
                    getCameraState(ReadStateCallback())
                    sleep(15000)
                } catch (ignored: Exception) {
                }
            }
        }

        @Synchronized
        fun close() {
            isRun = false
            try {
                interrupt()
            } catch (e: Exception) {
            }
        }

        @Synchronized
        override fun start() {
            // isRun is set before super.start; otherwise run could see false and return at once.
            isRun = true
            super.start()
        }
    }

    @Synchronized
    override fun onConnected() {
        // setTime runs after super.onConnected; asyncSendCmdData rejects it with
        // DisconnectException if isConnected is false at that point.
        super.onConnected()
        setTime(System.currentTimeMillis(), null)
        // Any earlier poll thread is told to stop before its replacement starts, so the field
        // always refers to the newest thread. Both onConnected and onDisconnect are synchronized
        // on the camera, so they never interleave.
        readStateThread?.close()
        readStateThread = ReadStateThread()
        readStateThread?.start()
    }

    @Synchronized
    override fun onDisconnect() {
        super.onDisconnect()
        // Stops the poll and drops the reference; the next onConnected creates a fresh thread.
        readStateThread?.close()
        readStateThread = null
    }

    override fun release() {
        super.release()
        // Clears the shared request handler after the base class has released.
        asyncRequestHandler.clear()
    }

    /**
     * 设置时间
     *
     * @param time     当前系统时间戳 System.currentTimeMillis()
     * @param callback
     */
    fun setTime(
        time: Long,
        callback: CompletionCallback?,
    ) {
        var year = 0
        val calendar: Calendar = Calendar.getInstance()
        // Every field, the year included, comes from the passed-in time. Clamped at zero, the
        // year is the offset from 1900, so 2024 becomes 124, which still fits a signed byte.
        calendar.timeInMillis = time
        year = calendar.get(Calendar.YEAR) - 1900
        if (year < 0) {
            year = 0
        }
        // Six bytes in this order: second, minute, hour (0-23), day of month, month and year
        // offset, all read in the default time zone. Calendar.MONTH counts from 0, hence the +1. A
        // time of 14:07:09 gives 9, 7 and 14 as the first three bytes, and toByte keeps only the
        // low 8 bits, so a year offset of 130 is sent as 0x82.
        val param = byteArrayOf(
            calendar.get(Calendar.SECOND).toByte(),
            calendar.get(Calendar.MINUTE).toByte(),
            calendar.get(Calendar.HOUR_OF_DAY).toByte(),
            calendar.get(Calendar.DAY_OF_MONTH).toByte(),
            (calendar.get(Calendar.MONTH) + 1).toByte(),
            year.toByte()
        )
        // The 6-byte payload goes out on cmd 0x11/0x89 as a 16-byte frame whose length bytes are 0
        // and 6.
        asyncSendCmdData(
            RequestId_SetTime,
            0x11,
            0x89, param, setTimeCallback(callback)
        )
    }

    /**
     * 请求ID
     */
    internal val RequestId_SetImage = 1
    /**
     * asyncSendCmdData turns these ids into strings for AsyncRequestHandler.Request. Getters share
     * an id with their setters: 5 for every encoding call and 2 for every image call.
     */
    private val RequestId_GetImage = 2
    private val RequestId_SetTime = 3
    internal val RequestId_SetEncodingFormat = 4
    private val RequestId_GetEncodingFormat = 5
    private val RequestId_StartZoomIn = 12
    private val RequestId_StopZoomIn = 13
    private val RequestId_StartZoomOut = 14
    private val RequestId_StopZoomOut = 15
    private val RequestId_StartFucusNear = 16
    private val RequestId_StopFucusNear = 17
    private val RequestId_StartFucusFar = 18
    private val RequestId_StopFucusFar = 19
    private val RequestId_TakePicture = 20
    private val RequestId_StartRecordVideo = 21
    private val RequestId_StopRecordVideo = 22
    private val RequestId_TransparentTransmission = 23
    private val RequestId_GetOSD = 27
    internal val RequestId_SetOSD = 26
    /**
     * A var holding 0, the same number getZoom passes as a literal, so both requests have the id
     * "0".
     */
    private var RequestId_GetState = 0
    internal fun asyncSendCmdData(
        requestId: Int,
        cmd1: Int,
        cmd2: Int,
        data: ByteArray?,
        callback: CompletionCallbackWith<ByteArray>?,
    ) {
        // A disconnected camera fails the request at once through onFailure and never reaches the
        // handler.
        if (!this.isConnected) {
            callback?.onFailure(DisconnectException())
            return
        }
        // The frame is built inside a lambda handed to the handler, so sendCmdData runs only when
        // the handler calls it. The tag is the command pair in decimal: 0x11 and 0x05 give "17,5",
        // so all image getters and setters share one tag, while ids 4 and 1 get a null tag.
        asyncRequestHandler.send(
            AsyncRequestHandler.Request(requestId.toString(), { sendCmdData(cmd1, cmd2, data) },
                object : AsyncRequestHandler.ResponseFilter<ByteArray> {
                    // Tests each candidate reply against the cmd1 and cmd2 this request captured.
                    override fun onHandle(data: ByteArray): Boolean {
                        return checkResponseData(cmd1, cmd2, data)
                    }
                },
                callback = asyncSendCmdDataCallback(callback),
                tag = if (requestId == RequestId_SetEncodingFormat || requestId == RequestId_SetImage) null else "$cmd1,$cmd2"
            )
        )
    }

    private fun checkResponseData(
        cmd1: Int,
        cmd2: Int,
        data: ByteArray,
    ): Boolean {
        // Requires the full 10-byte header. Bytes are masked to 0..255 before the compare because
        // Kotlin bytes are signed, so a reply byte 0x96 (-106) still matches cmd2 0x96 (150).
        return data.size >= 10 && (0xFF and data[6].toInt()) == cmd1 && (0xFF and data[7].toInt()) == cmd2
    }

    private fun sendCmdData(
        cmd1: Int,
        cmd2: Int,
        data: ByteArray?,
    ) {
        // Frame layout: bytes 0 to 5 stay zero, bytes 6 and 7 hold the command pair, bytes 8 and 9
        // hold the payload length high byte first, and the payload follows. A 300-byte payload
        // gives length bytes 0x01 and 0x2C, and a null payload gives a bare 10-byte frame.
        val dataSize = if (data == null) 0 else data.size
        val sendData = ByteArray(10 + dataSize)
        sendData[6] = (cmd1 and 0xFF).toByte()
        sendData[7] = (cmd2 and 0xFF).toByte()
        sendData[8] = (dataSize shr 8 and 0xFF).toByte()
        sendData[9] = (dataSize and 0xFF).toByte()
        if (dataSize > 0) {
            // data cannot be null here, because dataSize is above 0 only when data was given.
            System.arraycopy(data!!, 0, sendData, 10, dataSize)
        }
        if (isDebug) {
            Logger.get().log("发送指令：" + HexFormatter.format(sendData))
        }
        writeData(sendData)
    }

    internal fun getValidData(data: ByteArray): ByteArray {
        // Strips the 10-byte header. A 10-byte reply gives an empty array, and anything shorter
        // also gives an empty array instead of an error.
        if (data.size < 10) return byteArrayOf()
        val content = ByteArray(data.size - 10)
        System.arraycopy(data, 10, content, 0, content.size)
        return content
    }

    /**
     * Turns on hex logging of sent frames in sendCmdData and of received chunks in onReadData.
     */
    fun setDebug(isDebug: Boolean) {
        this.isDebug = isDebug
    }

    fun isDebug(): Boolean {
        return isDebug
    }

    /**
     * Maps button events to the camera's own photo and record methods; onRecordVideo is left
     * empty.
     */
    private val cameraButtonHandler: CameraButtonHandler = object : CameraButtonHandler {
        override fun onStartRecordVideo(callBack: CompletionCallback) {
            startRecordVideo(callBack)
        }

        override fun onStopRecordVideo(callBack: CompletionCallback) {
            stopRecordVideo(callBack)
        }

        override fun onTakePicture(callBack: CompletionCallback) {
            takePicture(callBack)
        }

        override fun onRecordVideo(callBack: CompletionCallback) {
            //do nothing
        }
    }

    override fun onHandleButton(
        action: ButtonAction,
        oldValue: Int,
        newValue: Int,
        buttonValues: IntArray,
        callback: CompletionCallback,
    ) {
        // The base class sees the button first, and then the camera handler gets the same
        // arguments and callback.
        super.onHandleButton(action, oldValue, newValue, buttonValues, callback)
        cameraButtonHandler.onHandleButton(action, oldValue, newValue, buttonValues, callback)
    }
}
