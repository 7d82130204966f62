/*
 * Builds text control commands for a camera payload, sends them through a transport that
 * subclasses supply, and turns the matching replies into callback results. Most public methods
 * assemble a "#TPUD" command, pass it through genSendControlCmd to append a checksum, and hand it
 * to sendCmdData. sendCmdData queues the command on the single AsyncRequestHandler together with
 * the three-letter flag the reply must carry. Subclasses must feed incoming reply text to
 * receiveData so that waiting requests complete, and call release when the handler is no longer
 * needed. Outcomes of sent commands are posted through CallbackDispatcher, while several argument
 * checks call back directly on the caller's thread.
 */
package com.galbedex.rcsdk.internal.payload

import android.text.TextUtils
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DisconnectException
import com.galbedex.rcsdk.common.error.ErrorException
import com.galbedex.rcsdk.common.error.InvalidArgumentExecption
import com.galbedex.rcsdk.common.error.TimeoutException
import com.galbedex.rcsdk.common.payload.ExtConfig
import com.galbedex.rcsdk.common.payload.Resolution
import com.galbedex.rcsdk.common.payload.SDCardCapacity
import com.galbedex.rcsdk.common.payload.ThermalPalette
import com.galbedex.rcsdk.common.payload.ThermalSceneMode
import com.galbedex.rcsdk.common.payload.VideoConfig
import com.galbedex.rcsdk.common.payload.VideoEffectConfig
import com.galbedex.rcsdk.common.payload.ZoomForLens
import com.galbedex.rcsdk.core.BytesUtil
import com.galbedex.rcsdk.core.CallbackDispatcher
import com.galbedex.rcsdk.core.ConnectionHolder
import com.galbedex.rcsdk.log.Logger
import com.galbedex.rcsdk.utils.AsyncRequestHandler
import com.galbedex.rcsdk.utils.TimeUtils

/**
 * The tag is handed only to the request handler; printLog does not use it.
 */
internal abstract class TopCameraCore(private val tag: String? = null) {

    /**
     * Shared by every query and write that waits for a reply; it holds the pending requests that
     * receiveData can complete and that release tears down.
     */
    private val asyncRequestHandler = AsyncRequestHandler<String>(tag)

    /**
     * Passes raw reply text to the request handler, which can then complete a pending request
     * created by sendCmdData.
     */
    fun receiveData(data: String) {
        asyncRequestHandler.receiveResand(data)
    }

    fun release(){
        asyncRequestHandler.release()
    }

    /**
     * 添加放大倍数
     */
    fun addZoomRatios(callBack: CompletionCallback?) {
        // Stepping the zoom up is fire-and-forget. The command is written directly, with no
        // connection check, without the "\r\n" that sendCmdData adds and with no wait for a reply,
        // so the callback is posted with null whether or not the camera acted.
        val cmd = genSendControlCmd("#TPUD2wDZM0A")
        writeData(cmd)
        CallbackDispatcher.post {
            callBack?.onResult(null)
        }
    }

    /**
     * 获取相机机型
     */
    fun getCameraModel(callBack: CompletionCallbackWith<String>) {
        // Queries put "r" after the length digit and usually send "00" as the argument. The reply
        // argument, with the leading characters, flag and checksum stripped, goes to the wrapping
        // callback for conversion.
        val cmd = genSendControlCmd("#TPUD2rMOD00")
        sendCmdData(
            cmd, "MOD", NonNullStringCallback(
                callBack
            )
        )
    }

    /**
     * 获取相机版本
     */
    fun getCameraVersion(callBack: CompletionCallbackWith<String>) {
        val cmd = genSendControlCmd("#TPUD2rVER00")
        sendCmdData(
            cmd, "VER", VersionStringCallback(
                callBack
            )
        )
    }

    /**
     * 获取拓展配置
     * @param callBack ExtConfig 拓展配置
     */
    fun getExtConfig(callBack: CompletionCallbackWith<ExtConfig>) {
        val cmd = genSendControlCmd("#TPUD2rEXT00")
        sendCmdData(
            cmd, "EXT", ExtConfigCallback(
                callBack
            )
        )
    }

    /**
     * 获取网关
     */
    fun getGateway(callBack: CompletionCallbackWith<String>) {
        val cmd = genSendControlCmd("#TPUD2rGTW00")
        sendCmdData(
            cmd, "GTW", ForwardingStringCallback(
                callBack
            )
        )
    }

    /**
     * 获取IP地址
     */
    fun getIP(callBack: CompletionCallbackWith<String>) {
        val cmd = genSendControlCmd("#TPUD2rIPV00")
        sendCmdData(
            cmd, "IPV", PassThroughStringCallback(
                callBack
            )
        )
    }

    /**
     * 测距
     */
    fun getRanging(callBack: CompletionCallbackWith<Int>) {
        val cmd = genSendControlCmd("#TPUD2rSLR00")
        sendCmdData(
            cmd, "SLR", IntPrefixCallback(
                callBack
            )
        )
    }

    /**
     * 获取录像状态
     */
    fun getRecordVideoState(callBack: CompletionCallbackWith<Boolean>) {
        val cmd = genSendControlCmd("#TPUD2rREC00")
        sendCmdData(
            cmd, "REC", BooleanStatusCallback(
                callBack
            )
        )
    }

    /**
     * 获取分辨率
     */
    fun getResolution(callBack: CompletionCallbackWith<Resolution>) {
        val cmd = genSendControlCmd("#TPUD2rVID00")
        sendCmdData(
            cmd, "VID", ResolutionCallback(
                callBack
            )
        )
    }

    /**
     * 获取SD卡容量
     */
    fun getSDCardCapacity(callBack: CompletionCallbackWith<SDCardCapacity>) {
        // Unlike the other queries, the capacity read sends "01" as its argument.
        val cmd = genSendControlCmd("#TPUD2rSDC01")
        sendCmdData(
            cmd, "SDC", SDCardCapacityCallback(
                callBack
            )
        )
    }

    /**
     * 获取热成像空域降噪
     */
    fun getThermalAirspaceNoiseReduction(callBack: CompletionCallbackWith<Int>) {
        val cmd = genSendControlCmd("#TPUD2rTAR00")
        sendCmdData(
            cmd, "TAR", HexIntCallback(
                callBack
            )
        )
    }

    /**
     * 获取热成像亮度
     */
    fun getThermalBrightness(callBack: CompletionCallbackWith<Int>) {
        val cmd = genSendControlCmd("#TPUD2rTIB00")
        sendCmdData(
            cmd, "TIB", HexIntValueCallback(
                callBack
            )
        )
    }

    /**
     * 获取热成像对比度
     */
    fun getThermalContrastRatio(callBack: CompletionCallbackWith<Int>) {
        val cmd = genSendControlCmd("#TPUD2rTIC00")
        sendCmdData(
            cmd, "TIC", HexIntResultCallback(
                callBack
            )
        )
    }

    /**
     * 获取热成像细节增强
     */
    fun getThermalDetailEnhancement(callBack: CompletionCallbackWith<Int>) {
        val cmd = genSendControlCmd("#TPUD2rTDI00")
        sendCmdData(
            cmd, "TDI", IntParseCallback(
                callBack
            )
        )
    }

    /**
     * 获取热成像Gamma 变换
     */
    fun getThermalGamma(callBack: CompletionCallbackWith<Int>) {
        val cmd = genSendControlCmd("#TPUD2rTGM00")
        sendCmdData(
            cmd, "TGM", IntParseCallback(
                callBack
            )
        )
    }

    /**
     * 获取热成像调色板
     */
    fun getThermalPalette(callBack: CompletionCallbackWith<ThermalPalette>) {
        val cmd = genSendControlCmd("#TPUD2rIMG00")
        sendCmdData(cmd, "IMG", ThermalPaletteCallback(callBack))
    }

    /**
     * 获取热成像场景模式
     */
    fun getThermalSceneMode(callBack: CompletionCallbackWith<ThermalSceneMode>) {
        val cmd = genSendControlCmd("#TPUD2rTSM00")
        sendCmdData(cmd, "TSM", ThermalSceneModeCallback(callBack))
    }

    /**
     * 获取快门时间
     */
    fun getThermalShutter(callBack: CompletionCallbackWith<Int>) {
        val cmd = genSendControlCmd("#TPUD2rTAS00")
        sendCmdData(cmd, "TAS", IntParseCallback(callBack))
    }

    /**
     * 获取热成像时域降噪
     */
    fun getThermalTimeDomainDenoising(callBack: CompletionCallbackWith<Int>) {
        val cmd = genSendControlCmd("#TPUD2rTTR00")
        sendCmdData(cmd, "TTR", IntParseCallback(callBack))
    }

    /**
     * 获取视频配置
     */
    fun getVideoConfig(callBack: CompletionCallbackWith<VideoConfig>) {
        val cmd = genSendControlCmd("#TPUD2rVOM00")
        // Video configuration reads and writes use a timeout of 4000 instead of the default 2500,
        // and image-effect reads and writes use 3000.
        sendCmdData(cmd, "VOM", VideoConfigCallback(callBack), timeout = 4000)
    }

    /**
     * 获取图像效果配置
     */
    fun getVideoEffectConfig(callBack: CompletionCallbackWith<VideoEffectConfig>) {
        val cmd = genSendControlCmd("#TPUD2rIQE00")
        sendCmdData(cmd, "IQE", VideoEffectConfigCallback(callBack), timeout = 3000)
    }

    /**
     * 获取镜头
     */
    fun getZoomForLens(callBack: CompletionCallbackWith<ZoomForLens>) {
        // The lens type has no query of its own: it reuses the DZM zoom read and lets
        // ZoomForLensCallback interpret the same reply argument.
        getZoomRatios(
            ZoomForLensCallback(
                callBack
            )
        )
    }

    /**
     * 获取倍镜
     */
    fun getZoomRatios(callBack: CompletionCallbackWith<Int>) {
        sendCmdData(genSendControlCmd("#TPUD2rDZM00"), "DZM", SafeIntParseCallback(callBack))
    }

    /**
     * 重启
     */
    fun reboot(callBack: CompletionCallback?) {
        // If no reply carrying the RST flag arrives before the default timeout of 2500, the
        // callback fails with TimeoutException.
        sendCmdData(genSendControlCmd("#TPUD2wRST00"), "RST", CompletionAdapter(
            callBack
        ))
    }

    /**
     * 重置
     */
    fun reset(callBack: CompletionCallback?) {
        sendCmdData(genSendControlCmd("#TPUD2wRTF01"), "RTF", CompletionAdapter(
            callBack
        ))
    }

    /**
     * 配置拓展
     */
    fun setExtConfig(config: ExtConfig, callBack: CompletionCallback?) {
        // The payload is "0" followed by one digit each for calibrationThermal, osd and led, four
        // characters to match the "4" length digit; for example true, false, true gives "0101".
        val cmd = genSendControlCmd("#TPUD4wEXT0${if (config.calibrationThermal) "1" else "0"}${if (config.osd) "1" else "0"}${if (!config.led) "0" else "1"}")
        sendCmdData(cmd, "EXT", StringToCompletionAdapter(
            callBack
        ))
    }

    /**
     * 设置网关
     */
    fun setGateway(gateway: String, callBack: CompletionCallback?) {
        // The length digit is the second hex digit of the string length, so an 11-character string
        // gives "0B" and then "B". If byte2Hex returns null, the digit falls back to "F".
        val len = BytesUtil.byte2Hex(gateway.length.toByte())?.substring(1) ?: "F"
        // The payload is the caller's text as given, so its length decides the header digit
        // instead of a fixed "2".
        val cmd = genSendControlCmd("#TPUD${len}wGTW${gateway}")
        sendCmdData(cmd, "GTW", VersionToCompletionAdapter(
            callBack
        ))
    }

    /**
     * 设置IP地址
     */
    fun setIP(ip: String, callBack: CompletionCallback?) {
        val len = BytesUtil.byte2Hex(ip.length.toByte())?.substring(1) ?: "F"
        // Built the same way as setGateway, with the IP text as the payload under the IPV flag.
        val cmd = genSendControlCmd("#TPUD${len}wIPV$ip")
        sendCmdData(cmd, "IPV", ExtConfigToCompletionAdapter(
            callBack
        ))
    }

    /**
     * 设置分辨率
     */
    fun setResolution(resolution: Resolution, callBack: CompletionCallback?) {
        // This rejection calls back synchronously on the caller's thread and sends nothing, unlike
        // the posted callbacks that come from sendCmdData.
        if (resolution == Resolution.UNKNOWN) {
            callBack?.onResult(InvalidArgumentExecption("resolution"))
            return
        }
        val cmd = genSendControlCmd("#TPUD2wVID0${resolution.value}")
        sendCmdData(cmd, "VID", ForwardingToCompletionAdapter(
            callBack
        ))
    }

    /**
     * 设置热成像空域降噪 value 0-100
     */
    fun setThermalAirspaceNoiseReduction(value: Int, callBack: CompletionCallback?) {
        if (value in 0..100) {
            // The range is checked before encoding the value in hex; for example 100 becomes 64.
            // Out-of-range values call back directly with InvalidArgumentExecption, and no command
            // is sent.
            val cmd = genSendControlCmd("#TPUD2wTAR${BytesUtil.intToHex(value)}")
            sendCmdData(cmd, "TAR", PassThroughToCompletionAdapter(
                callBack
            ))
        } else {
            callBack?.onResult(InvalidArgumentExecption("value(0-100)"))
        }
    }

    /**
     * 设置热成像亮度 0-100
     */
    fun setThermalBrightness(value: Int, callBack: CompletionCallback?) {
        if (value in 0..100) {
            val cmd = genSendControlCmd("#TPUD2wTIB${BytesUtil.intToHex(value)}")
            sendCmdData(cmd, "TIB", IntPrefixToCompletionAdapter(
                callBack
            ))
        } else {
            callBack?.onResult(InvalidArgumentExecption("value(0-100)"))
        }
    }

    /**
     * 设置热成像对比度 0-100
     */
    fun setThermalContrastRatio(value: Int, callBack: CompletionCallback?) {
        if (value in 0..100) {
            val cmd = genSendControlCmd("#TPUD2wTIC${BytesUtil.intToHex(value)}")
            sendCmdData(cmd, "TIC", BooleanStatusToCompletionAdapter(
                callBack
            ))
        } else {
            callBack?.onResult(InvalidArgumentExecption("value(0-100)"))
        }

    }

    /**
     * 设置热成像细节增强 0-100
     */
    fun setThermalDetailEnhancement(value: Int, callBack: CompletionCallback?) {
        if (value in 0..100) {
            val cmd = genSendControlCmd("#TPUD2wTDI${BytesUtil.intToHex(value)}")
            sendCmdData(cmd, "TDI", ResolutionToCompletionAdapter(
                callBack
            ))
        } else {
            callBack?.onResult(InvalidArgumentExecption("value(0-100)"))
        }
    }

    /**
     * 设置热成像Gamma 变换 0-100
     */
    fun setThermalGamma(value: Int, callBack: CompletionCallback?) {
        if (value in 0..100) {
            val cmd = genSendControlCmd("#TPUD2wTGM${BytesUtil.intToHex(value)}")
            sendCmdData(cmd, "TGM", SDCardCapacityToCompletionAdapter(
                callBack
            ))
        } else {
            callBack?.onResult(InvalidArgumentExecption("value(0-100)"))
        }
    }

    /**
     * 设置调色板
     */
    fun setThermalPalette(palette: ThermalPalette, callBack: CompletionCallback?) {
        if (palette == ThermalPalette.UNKNOWN) {
            // Here the rejection is posted through CallbackDispatcher, so it arrives the same way
            // as sendCmdData results, not synchronously as in setResolution.
            CallbackDispatcher.post {
                callBack?.onResult(InvalidArgumentExecption("palette"))
            }
            return
        }
        // The palette's value is written as the whole payload, with no "0" prefix as used for
        // resolution.
        val cmd = genSendControlCmd("#TPUD2wIMG${palette.value}")
        sendCmdData(cmd, "IMG", HexIntToCompletionAdapter(
            callBack
        ))
    }

    /**
     * 设置热成像场景模式
     */
    fun setThermalSceneMode(mode: ThermalSceneMode, callBack: CompletionCallback?) {
        if (mode == ThermalSceneMode.UNKNOWN) {
            callBack?.onResult(InvalidArgumentExecption("ThermalSceneMode"))
            return
        }
        val cmd = genSendControlCmd("#TPUD2wTSM${mode.value}")
        sendCmdData(cmd, "TSM", HexIntValueToCompletionAdapter(
            callBack
        ))
    }

    /**
     * 设置热成像快门时间 5-100
     */
    fun setThermalShutter(time: Int, callBack: CompletionCallback?) {
        // Shutter time accepts 5 to 100 rather than the 0 to 100 of the other thermal settings.
        if (time in 5..100) {
            val cmd = genSendControlCmd("#TPUD2wTAS${BytesUtil.intToHex(time)}")
            sendCmdData(cmd, "TAS", HexIntResultToCompletionAdapter(
                callBack
            ))
        } else {
            callBack?.onResult(InvalidArgumentExecption("time(5-100)"))
        }
    }

    /**
     * 设置红外时域降噪 0-100
     */
    fun setThermalTimeDomainDenoising(value: Int, callBack: CompletionCallback?) {
        if (value in 0..100) {
            val cmd = genSendControlCmd("#TPUD2wTTR${BytesUtil.intToHex(value)}")
            sendCmdData(cmd, "TTR", CompletionAdapter(
                callBack
            ))
        } else {
            callBack?.onResult(InvalidArgumentExecption("value(0-100)"))
        }
    }

    /**
     * 配置时间 传时间戳
     */
    fun setTime(time: Long, callBack: CompletionCallback?) {
        // Both strings come from the same timestamp, so the time and date halves describe the same
        // moment.
        val hms = TimeUtils.format(time, "HHmmss")
        val dmy = TimeUtils.format(time, "ddMMyy")
        // The length digit F is fifteen: six digits of HHmmss, the three characters ".00", then
        // six digits of ddMMyy.
        val cmd = genSendControlCmd("#TPUDFwTIM${hms}.00$dmy")
        sendCmdData(cmd, "TIM", CompletionAdapter(
            callBack
        ))
    }

    /**
     * 配置视频格式
     */
    fun setVideoConfig(config: VideoConfig, callBack: CompletionCallback?) {
        // The payload order is the horizontal flip flag, the vertical flip flag, frame rate and
        // GOP as one byte each in hex, the bit rate from intToBigHex, then a fixed "1". toByte
        // keeps only the low byte, so a frame rate or GOP above 255 is truncated.
        val cmd = genSendControlCmd("#TPUDBwVOM${if (config.isHFlip) "1" else "0"}${if (config.isVFlip) "1" else "0"}${BytesUtil.byte2Hex(config.frameRate.toByte())}${BytesUtil.byte2Hex(
            config.gop.toByte())}${BytesUtil.intToBigHex(config.bitRate)}1")
        sendCmdData(cmd, "VOM", CompletionAdapter(
            callBack
        ), timeout = 4000)
    }

    /**
     * 设置图像效果配置
     */
    fun setVideoEffectConfig(config: VideoEffectConfig, callBack: CompletionCallback?) {
        // id and style must fit one hex digit (0..15), so that the payload keeps the 12 characters
        // that "C" declares. The other fields are one byte each, written as two hex digits.
        if (config.id <= 15 && config.id >= 0) {
            // Fields are checked in the order id, style, tone, brightness, saturation,
            // contrastRatio, sharpness, and only the first out-of-range field is named. These
            // rejections call back synchronously.
            if (config.style <= 15 && config.style >= 0) {
                if (config.tone <= 255 && config.tone >= 0) {
                    if (config.brightness <= 255 && config.brightness >= 0) {
                        if (config.saturation <= 255 && config.saturation >= 0) {
                            if (config.contrastRatio <= 255 && config.contrastRatio >= 0) {
                                if (config.sharpness <= 255 && config.sharpness >= 0) {
                                    // id and style use toString(16) in upper case, so an id of 10
                                    // becomes "A". The remaining fields go through intToHex; for
                                    // example 255 is hex FF.
                                    val cmd =
                                        genSendControlCmd("#TPUDCwIQE${config.id.toString(16).uppercase()}${config.style.toString(16).uppercase()}${BytesUtil.intToHex(
                                            config.tone)}${BytesUtil.intToHex(config.brightness)}${BytesUtil.intToHex(
                                            config.saturation)}${BytesUtil.intToHex(config.contrastRatio)}${BytesUtil.intToHex(
                                            config.sharpness)}")
                                    sendCmdData(cmd, "IQE", CompletionAdapter(
                                        callBack
                                    ), timeout = 3000)
                                } else {
                                    callBack?.onResult(InvalidArgumentExecption("sharpness"))
                                }
                            } else {
                                callBack?.onResult(InvalidArgumentExecption("contrastRatio"))
                            }
                        } else {
                            callBack?.onResult(InvalidArgumentExecption("saturation"))
                        }
                    } else {
                        callBack?.onResult(InvalidArgumentExecption("brightness"))
                    }
                } else {
                    callBack?.onResult(InvalidArgumentExecption("tone"))
                }
            } else {
                callBack?.onResult(InvalidArgumentExecption("style"))
            }
        } else {
            callBack?.onResult(InvalidArgumentExecption("id"))
        }
    }

    /**
     * 配置镜头
     */
    fun setZoomForLens(value: ZoomForLens, callBack: CompletionCallback?) {
        // The lens choice is sent through the DZM command, so it shares the reply flag and request
        // key with the zoom ratio commands.
        if (value == ZoomForLens.UNKNOWN) {
            CallbackDispatcher.post {
                callBack?.onResult(InvalidArgumentExecption("ZoomForLens"))
            }
            return
        }
        // Any value other than TELEPHOTO_LENS and UNKNOWN selects "0D".
        val id = if (value == ZoomForLens.TELEPHOTO_LENS) "0C" else "0D"
        val cmd = genSendControlCmd("#TPUD2wDZM$id")
        sendCmdData(cmd, "DZM", CompletionAdapter(
            callBack
        ))
    }

    /**
     * 配置倍数
     */
    fun setZoomRatios(value: Int, callBack: CompletionCallback?) {
        // Ratios 0 to 4 become the payloads "00" to "04". On the same DZM flag, the step commands
        // use "0A" and "0B" and the lens choice uses "0C" and "0D".
        if (value in 0..4) {
            val cmd = genSendControlCmd("#TPUD2wDZM0${value}")
            sendCmdData(cmd, "DZM", CompletionAdapter(
                callBack
            ))
        } else {
            CallbackDispatcher.post {
                callBack?.onResult(InvalidArgumentExecption("ZoomRatios"))
            }
        }
    }

    /**
     * 开始录像
     */
    fun startRecordVideo(callBack: CompletionCallback?) {
        val cmd = genSendControlCmd("#TPUD2wREC01")
        sendCmdData(cmd, "REC", CompletionAdapter(
            callBack
        ))
    }

    /**
     * 停止录像
     */
    fun stopRecordVideo(callBack: CompletionCallback?) {
        val cmd = genSendControlCmd("#TPUD2wREC00")
        sendCmdData(cmd, "REC", CompletionAdapter(
            callBack
        ))
    }

    /**
     * 减倍数
     */
    fun subtractZoomRatios(callBack: CompletionCallback?) {
        // Follows the same fire-and-forget pattern as addZoomRatios: no connection check, no line
        // ending and no wait for a reply, with success posted unconditionally.
        val cmd = genSendControlCmd("#TPUD2wDZM0B")
        writeData(cmd)
        CallbackDispatcher.post {
            callBack?.onResult(null)
        }
    }

    /**
     * 拍照
     */
    fun takePicture(callBack: CompletionCallback?) {
        val cmd = genSendControlCmd("#TPUD2wCAP01")
        sendCmdData(cmd, "CAP", CompletionAdapter(
            callBack
        ))
    }


    /**
     * sendCmdData checks this before each queued request; a false result fails the call with
     * DisconnectException and nothing is written.
     */
    abstract fun isConnected(): Boolean

    /**
     * Receives either a full command plus "\r\n" from sendCmdData or, for the zoom steps, the bare
     * command.
     */
    abstract fun writeData(cmd: String)

    /**
     * 发送指令并等待回复
     */
    private fun sendCmdData(sendData: String, flag: String?, callback: CompletionCallbackWith<String>?, timeout:Long = 2500){
        // The check runs before queuing, so a disconnected link fails at once instead of waiting
        // out the timeout.
        if (!isConnected()) {
            CallbackDispatcher.post {
                callback?.onFailure(DisconnectException())
            }
            return
        }
        val executor = asyncRequestHandler
        // The key falls back to "0" when no flag is given. The write is wrapped in action and left
        // to the handler to run, so nothing is written at this point.
        executor.send(
            AsyncRequestHandler.Request(
                key = flag ?: "0",
                action = {
                    printLog("Top发送数据:" + sendData)
                    writeData(sendData + "\r\n")
                },
                matcher = TopTextMatcher(flag),
                timeout = timeout,
                callback = object : AsyncRequestHandler.ResponseCallback<String> {
                    override fun onResponse(request:AsyncRequestHandler.Request<String>, data: String) {
                        // Any reply containing "ERE!!", in any letter case, counts as an error and
                        // is reported through onFailure, wrapped in ErrorException.
                        if (data.contains("ERE!!", true)) {
                            printLog("$sendData 指令回复错误 -> ERE")
                            CallbackDispatcher.post {
                                callback?.onFailure(ErrorException(Exception(data)))
                            }
                            return
                        }
                        // With no flag, the full reply text is passed on; with a flag, only the
                        // argument extracted by getResultArgument is passed on.
                        if (TextUtils.isEmpty(flag)) {
                            printLog("收到 $sendData 指令回复:$data")
                            CallbackDispatcher.post {
                                callback?.onSuccess(data)
                            }
                        } else {
                            printLog("收到 $flag 指令回复:$data")
                            CallbackDispatcher.post {
                                callback?.onSuccess(getResultArgument(data, flag!!))
                            }
                        }
                    }

                    // Fires when no matching reply arrives within the request's timeout, and the
                    // callback then receives TimeoutException.
                    override fun onResponseTimeout(request: AsyncRequestHandler.Request<String>) {
                        printLog("$sendData 指令回复超时")
                        CallbackDispatcher.post {
                            callback?.onFailure(TimeoutException())
                        }
                    }
                },
                content = sendData)
        )
    }

    /**
     * 生成发送指令的内容（附加校验和）
     */
    private fun genSendControlCmd(cmd: String): String {
        // The checksum is the low eight bits of the sum of the command's bytes. The Char
        // accumulator wraps at 16 bits, which leaves those low bits intact. For "AB", 65 + 66 =
        // 131, which is hex 83.
        var sum = 0.toChar()
        cmd.toByteArray().forEach {
            sum += it.toInt()
        }
        // byte2Hex renders the byte as hex, and the two characters are appended after the command
        // text.
        val check = BytesUtil.byte2Hex(sum.code.toByte())!!
        return cmd + check
    }

    /**
     * Reduces a reply to its argument; a null reply or any failure, such as a reply too short for
     * the substring, gives an empty string.
     */
    private fun getResultArgument(result: String?, flag: String): String {
        result ?: return ""
        try {
            // Drops the first seven characters and the last two, and the end index uses the length
            // before trimming. Take a reply of "#TPUD2rREC01" plus two checksum characters and
            // nothing else: the cut leaves "REC01", and removing the flag leaves "01".
            val content = result.trim().replace("\r", "").replace("\n", "").substring(7, result.length - 2)
            return content.replace(flag, "")
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Logs only when ConnectionHolder reports debug mode, and writes at error level through
     * Logger.
     */
    private fun printLog(log: String?) {
        if (ConnectionHolder.isDEBUG()) {
            Logger.getInstance().e(log)
        }
    }
}
