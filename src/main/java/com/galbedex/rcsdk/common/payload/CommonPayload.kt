/*
 * Represents a general-purpose device mounted on the aircraft (camera, video link, gimbal) on top
 * of BasePayload, and splits its work between two protocol cores: one for gimbal control and one
 * for the camera. Both cores send their string commands through this payload's writeData as bytes
 * and ask this payload whether it is connected. Every incoming chunk from onReadData is handed to
 * both cores. Most public methods pass straight through to one core; the LED and OSD methods
 * instead read and rewrite the camera's extended config. Remote-controller button events reach
 * onHandleButton and fan out to three handler objects, which call back into these same public
 * methods, and release tears down the base payload and then both cores.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.GimbalMoveMode
import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.button.ButtonAction
import com.galbedex.rcsdk.common.button.CameraButtonHandler
import com.galbedex.rcsdk.common.button.GimbalButtonHandler
import com.galbedex.rcsdk.common.button.LEDButtonHandler
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.pipeline.Pipeline
import com.galbedex.rcsdk.internal.payload.GalbedexGimbalControlCore
import com.galbedex.rcsdk.internal.payload.TopCameraCore
import com.galbedex.rcsdk.log.Logger

/**
 * 飞机挂载的通用设备
 *
 * 包括：摄像头，图传，云台等
 */
class CommonPayload(
    payloadIndexType: PayloadIndexType,
    pipeline: Pipeline,
    connectId: String
) : BasePayload(payloadIndexType, pipeline, connectId) {
    /**
     * Reports COMMON, so callers that branch on payload type treat this instance as the
     * general-purpose device.
     */
    override fun getPayloadType(): PayloadType = PayloadType.COMMON

    /**
     * Gimbal protocol core. Its two overrides bind it to this payload's link: commands are encoded
     * with toByteArray (UTF-8 by default in Kotlin) and written through the payload, and its
     * connection state is the payload's own rather than one it tracks itself.
     */
    private val galbedexGimbalControlCore = object : GalbedexGimbalControlCore() {
        override fun writeData(cmd: String) {
            this@CommonPayload.writeData(cmd.toByteArray())
        }

        override fun isConnected(): Boolean =
            this@CommonPayload.isConnected()

    }

    /**
     * Camera protocol core, wired to the payload link the same way as the gimbal core; it serves
     * every camera, thermal, network and extended-config call below.
     */
    private val topCameraCore = object : TopCameraCore("Common") {
        override fun writeData(cmd: String) {
            this@CommonPayload.writeData(cmd.toByteArray())
        }

        override fun isConnected(): Boolean =
            this@CommonPayload.isConnected()

    }

    /**
     * Each chunk goes to the gimbal core first, then to the camera core, and this method does not
     * pick a recipient by content. The gimbal core gets the raw bytes, while the camera core gets
     * a String built with Kotlin's default UTF-8 decoding of the same bytes.
     */
    override fun onReadData(data: ByteArray) {
        galbedexGimbalControlCore.receiveData(data)
        topCameraCore.receiveData(String(data))
    }

    // 云台按键控制处理
    private val gimbalButtonHandler = object : GimbalButtonHandler() {
        // The three A-key callbacks map to AKey DOWN, MID and TOP through akey. The pitch and yaw
        // callbacks pass the handler's speed straight to controlPitch and controlYaw, which log it
        // before commanding the gimbal core.
        override fun onAkeyDown() {
            akey(AKey.DOWN)
        }

        override fun onAkeyMid() {
            akey(AKey.MID)
        }

        override fun onAkeyTop() {
            akey(AKey.TOP)
        }

        override fun onControlPitch(speed: Float) {
            controlPitch(speed)
        }

        override fun onControlYaw(speed: Float) {
            controlYaw(speed)
        }
    }

    // 摄像机按键控制处理
    private val cameraButtonHandler = object : CameraButtonHandler {
        // Toggles recording by querying the camera first: a true result stops recording, while
        // false or a null result starts it. If the query fails, the exception is passed to the
        // caller's callback when one was given, and no start or stop command is sent.
        override fun onRecordVideo(callBack: CompletionCallback?) {
            getRecordVideoState(object :
                CompletionCallbackWith<Boolean> {
                override fun onSuccess(result: Boolean?) {
                    if (result == true) {
                        stopRecordVideo(callBack)
                    } else {
                        startRecordVideo(callBack)
                    }
                }

                override fun onFailure(exception: SkyException) {
                    if (callBack != null) {
                        callBack.onResult(exception)
                    }
                }
            })
        }

        // The explicit start, stop and take-picture buttons skip the state query and call the
        // public methods directly, passing the button callback through.
        override fun onStartRecordVideo(callBack: CompletionCallback?) {
            startRecordVideo(callBack)
        }

        override fun onStopRecordVideo(callBack: CompletionCallback?) {
            stopRecordVideo(callBack)
        }

        override fun onTakePicture(callBack: CompletionCallback?) {
            takePicture(callBack)
        }

    }

    // LED灯光按键控制处理
    private val ledButtonHandler = object : LEDButtonHandler {
        // The on and off buttons pass no callback, so the result of setLed is not reported back to
        // the button path.
        override fun onLedOff() {
            setLed(false, null)
        }

        override fun onLedOn() {
            setLed(true, null)
        }

        // Reads the current LED state through getLed and writes its opposite. A null state counts
        // as off, so in that case the LED is switched on. If the read fails, nothing is written
        // and no error is reported.
        override fun onLedOnOrOff() {
            // 根据当前LED状态进行切换
            getLed(object : CompletionCallbackWith<Boolean> {
                override fun onSuccess(result: Boolean?) {
                    setLed(result != true, null)
                }

                override fun onFailure(exception: SkyException) {
                }
            })
        }
    }

    /**
     * 处理按键
     *
     * @param action 按键动作
     * @param oldValue 之前的值
     * @param newValue 最新的值
     * @param buttonValues 整体的按键数据值
     * @param callback 操作回调
     */
    override fun onHandleButton(
        action: ButtonAction,
        oldValue: Int,
        newValue: Int,
        buttonValues: IntArray,
        callback: CompletionCallback
    ) {
        // The base class handles the event first. Then each of the three handlers receives the
        // same action, values and callback in turn. This method does no filtering of its own, so
        // every event reaches all three.
        super.onHandleButton(action, oldValue, newValue, buttonValues, callback)
        gimbalButtonHandler.onHandleButton(action, oldValue, newValue, buttonValues, callback)
        cameraButtonHandler.onHandleButton(action, oldValue, newValue, buttonValues, callback)
        ledButtonHandler.onHandleButton(action, oldValue, newValue, buttonValues, callback)
    }

    /**
     * 重置通用设备
     *
     * @param callBack
     */
    fun reset(callBack: CompletionCallback?) {
        // Delegates to the camera core's reset and passes the callback unchanged, including null.
        topCameraCore.reset(callBack)
    }

    /**
     * 重启通用设备
     *
     * @param callBack
     */
    fun reboot(callBack: CompletionCallback?) {
        topCameraCore.reset(callBack)
    }

    /**
     * 获取设备网关IP
     *
     * @param callBack
     */
    fun getGateway(callBack: CompletionCallbackWith<String>) {
        // The gateway and IP methods pass their values and callbacks to the camera core unchanged;
        // the setters accept a null callback.
        topCameraCore.getGateway(callBack)
    }

    /**
     * 设置设备网关IP
     *
     * @param gateway 网关IP
     * @param callBack
     */
    fun setGateway(gateway: String, callBack: CompletionCallback?) {
        topCameraCore.setGateway(gateway, callBack)
    }


    /**
     * 获取设备IP
     *
     * @param callBack
     */
    fun getIP(callBack: CompletionCallbackWith<String>) {
        topCameraCore.getIP(callBack)
    }

    /**
     * 设置设备IP
     *
     * @param ip 通用设备IP
     * @param callBack
     */
    fun setIP(ip: String, callBack: CompletionCallback?) {
        topCameraCore.setIP(ip, callBack)
    }


    /**
     * 设置视频参数
     *
     * @param config
     * @param callBack
     */
    fun setVideoConfig(config: VideoConfig, callBack: CompletionCallback?) {
        // The video config, video effect and resolution methods hand whole config objects to the
        // camera core and back, without checking their fields here.
        topCameraCore.setVideoConfig(config, callBack)
    }

    /**
     * 获取视频参数
     *
     * @param callBack
     */
    fun getVideoConfig(callBack: CompletionCallbackWith<VideoConfig>) {
        topCameraCore.getVideoConfig(callBack)
    }

    /**
     * 设置视频效果参数
     *
     * @param config
     * @param callBack
     */
    fun setVideoEffectConfig(config: VideoEffectConfig, callBack: CompletionCallback?) {
        topCameraCore.setVideoEffectConfig(config, callBack)
    }

    /**
     * 获取视频效果参数
     *
     * @param callBack
     */
    fun getVideoEffectConfig(callBack: CompletionCallbackWith<VideoEffectConfig>) {
        topCameraCore.getVideoEffectConfig(callBack)
    }

    /**
     * 获取分辨率参数
     *
     * @param callBack
     */
    fun getResolution(callBack: CompletionCallbackWith<Resolution>) {
        topCameraCore.getResolution(callBack)
    }

    /**
     * 设置分辨率参数
     *
     * @param resolution
     * @param callBack
     */
    fun setResolution(resolution: Resolution, callBack: CompletionCallback?) {
        topCameraCore.setResolution(resolution, callBack)
    }

    /**
     * 设置可见光镜头参数
     *
     * @param value 放大倍数
     * @param callBack
     */
    fun setZoomForLens(value: ZoomForLens, callBack: CompletionCallback?) {
        // The lens zoom object and the integer zoom ratio are separate settings. Both go to the
        // camera core.
        topCameraCore.setZoomForLens(value, callBack)
    }

    /**
     * 获取可见光镜头倍数
     *
     * @param callBack
     */
    fun getZoomForLens(callBack: CompletionCallbackWith<ZoomForLens>) {
        topCameraCore.getZoomForLens(callBack)
    }

    /**
     * 设置缩放倍数
     *
     * @param value 放大倍数
     * @param callBack
     */
    fun setZoomRatios(value: Int, callBack: CompletionCallback?) {
        // setZoomRatios sets an absolute ratio, while addZoomRatios and subtractZoomRatios step
        // the ratio without a value; all of them, and getZoomRatios, are served by the camera
        // core.
        topCameraCore.setZoomRatios(value, callBack)
    }

    /**
     * 增加缩放倍数
     *
     * @param [callBack]
     */
    fun addZoomRatios(callBack: CompletionCallback?) {
        topCameraCore.addZoomRatios(callBack)
    }

    /**
     * 减小缩放倍数
     *
     * @param [callBack]
     */
    fun subtractZoomRatios(callBack: CompletionCallback?) {
        topCameraCore.subtractZoomRatios(callBack)
    }


    /**
     * 获取缩放倍数
     *
     * @param callBack
     */
    fun getZoomRatios(callBack: CompletionCallbackWith<Int>) {
        topCameraCore.getZoomRatios(callBack)
    }


    /**
     * 获取录像状态
     *
     * @param callBack
     */
    fun getRecordVideoState(callBack: CompletionCallbackWith<Boolean>) {
        // The record-toggle button also relies on this query, so its true or false result decides
        // whether that button stops or starts recording.
        topCameraCore.getRecordVideoState(callBack)
    }

    /**
     *  开始录像
     *
     * @param callBack
     */
    fun startRecordVideo(callBack: CompletionCallback?) {
        topCameraCore.startRecordVideo(callBack)
    }

    /**
     *  停止录像
     *
     * @param callBack
     */
    fun stopRecordVideo(callBack: CompletionCallback?) {
        topCameraCore.stopRecordVideo(callBack)
    }

    /**
     * 摄像机拍照
     *
     * @param callBack
     */
    fun takePicture(callBack: CompletionCallback?) {
        topCameraCore.takePicture(callBack)
    }

    /**
     * 获取LED指示灯状态
     *
     * @param callBack
     */
    fun getLed(callBack: CompletionCallbackWith<Boolean>) {
        // Fetches the whole extended config and passes on only its led field. A null config gives
        // the caller a null result rather than a failure.
        topCameraCore.getExtConfig(object : CompletionCallbackWith<ExtConfig> {
            override fun onSuccess(result: ExtConfig?) {
                callBack.onSuccess(result?.led)
            }

            override fun onFailure(exception: SkyException) {
                callBack.onFailure(exception)
            }
        })
    }

    /**
     * 设置LED指示灯
     *
     * @param onOrOff 开关
     * @param callBack
     */
    fun setLed(onOrOff: Boolean, callBack: CompletionCallback?) {
        // Read-modify-write: the current extended config is fetched first so that its osd value
        // carries over into the new one. led takes onOrOff, and the third flag is always written
        // as false. If the read fails, the exception reaches callBack through onResult and nothing
        // is written.
        topCameraCore.getExtConfig(object : CompletionCallbackWith<ExtConfig> {
            override fun onSuccess(result: ExtConfig?) {
                topCameraCore.setExtConfig(
                    ExtConfig(onOrOff, result!!.osd, false),
                    callBack
                )
            }

            override fun onFailure(exception: SkyException) {
                callBack?.onResult(exception)
            }

        })
    }

    /**
     * 获取OSD状态
     *
     * @param callBack
     */
    fun getOSD(callBack: CompletionCallbackWith<Boolean>) {
        // Same pattern as getLed, but returns the osd field; a null config again gives a null
        // result.
        topCameraCore.getExtConfig(object : CompletionCallbackWith<ExtConfig> {
            override fun onSuccess(result: ExtConfig?) {
                callBack.onSuccess(result?.osd)
            }

            override fun onFailure(exception: SkyException) {
                callBack.onFailure(exception)
            }
        })
    }

    /**
     * 设置OSD
     *
     * @param boolean OSD显示
     * @param callBack
     */
    fun setOSD(boolean: Boolean, callBack: CompletionCallback?) {
        // Mirror of setLed: the fetched led value is kept, osd takes the new value and the third
        // flag is written as false. A failed read goes to callBack and skips the write.
        topCameraCore.getExtConfig(object : CompletionCallbackWith<ExtConfig> {
            override fun onSuccess(result: ExtConfig?) {
                topCameraCore.setExtConfig(
                    ExtConfig(result!!.led, boolean, false),
                    callBack
                )
            }

            override fun onFailure(exception: SkyException) {
                callBack?.onResult(exception)
            }
        })
    }

    /**
     * 设置锅盖效应校正
     * @param callBack
     */
    fun setCorrectionOfPotLidEffect(callBack: CompletionCallback?) {
        // Unlike setLed and setOSD, this writes without reading first. The config it sends has led
        // false, osd false and the third flag true, so the LED and OSD values the device held are
        // not carried into it.
        topCameraCore.setExtConfig(
            ExtConfig(false, false, true),
            callBack
        )
    }


    /**
     * 获取SDCard容量
     *
     * @param callBack
     */
    fun getSDCardCapacity(callBack: CompletionCallbackWith<SDCardCapacity>) {
        topCameraCore.getSDCardCapacity(callBack)
    }

    /**
     * 获取热成像的快门
     *
     * @param callBack
     */
    fun getThermalShutter(callBack: CompletionCallbackWith<Int>) {
        // Each thermal get/set pair passes one value to the camera core. Int values go through
        // with no range check in this class.
        topCameraCore.getThermalShutter(callBack)
    }


    /**
     * 设置热成像的快门
     *
     * @param time
     * @param callBack
     */
    fun setThermalShutter(time: Int, callBack: CompletionCallback?) {
        topCameraCore.setThermalShutter(time, callBack)
    }


    /**
     * 获取热成像的亮度
     *
     * @param callBack
     */
    fun getThermalBrightness(callBack: CompletionCallbackWith<Int>) {
        topCameraCore.getThermalBrightness(callBack)
    }


    /**
     * 设置热成像的亮度
     *
     * @param value
     * @param callBack
     */
    fun setThermalBrightness(value: Int, callBack: CompletionCallback?) {
        topCameraCore.setThermalBrightness(value, callBack)
    }

    /**
     * 获取热成像的对比度
     *
     * @param callBack
     */
    fun getThermalContrastRatio(callBack: CompletionCallbackWith<Int>) {
        topCameraCore.getThermalContrastRatio(callBack)
    }


    /**
     * 设置热成像的对比度
     *
     * @param value
     * @param callBack
     */
    fun setThermalContrastRatio(value: Int, callBack: CompletionCallback?) {
        topCameraCore.setThermalContrastRatio(value, callBack)
    }

    /**
     * 获取热成像的伽马
     *
     * @param callBack
     */
    fun getThermalGamma(callBack: CompletionCallbackWith<Int>) {
        topCameraCore.getThermalGamma(callBack)
    }


    /**
     * 设置热成像的伽马
     *
     * @param value
     * @param callBack
     */
    fun setThermalGamma(value: Int, callBack: CompletionCallback?) {
        topCameraCore.setThermalGamma(value, callBack)
    }

    /**
     * 获取热成像的细节增强
     *
     * @param callBack
     */
    fun getThermalDetailEnhancement(callBack: CompletionCallbackWith<Int>) {
        topCameraCore.getThermalDetailEnhancement(callBack)
    }


    /**
     * 设置热成像的细节增强
     *
     * @param value
     * @param callBack
     */
    fun setThermalDetailEnhancement(value: Int, callBack: CompletionCallback?) {
        topCameraCore.setThermalDetailEnhancement(value, callBack)
    }


    /**
     * 获取热成像的颜色
     *
     * @param callBack
     */
    fun getThermalPalette(callBack: CompletionCallbackWith<ThermalPalette>) {
        // The palette and scene mode use typed values rather than Int, but they are delegated the
        // same way.
        topCameraCore.getThermalPalette(callBack)
    }


    /**
     * 设置热成像的颜色
     *
     * @param palette
     * @param callBack
     */
    fun setThermalPalette(palette: ThermalPalette, callBack: CompletionCallback?) {
        topCameraCore.setThermalPalette(palette, callBack)
    }

    /**
     * 获取热成像的场景模式
     *
     * @param callBack
     */
    fun getThermalSceneMode(callBack: CompletionCallbackWith<ThermalSceneMode>) {
        topCameraCore.getThermalSceneMode(callBack)
    }


    /**
     * 设置热成像的场景模式
     *
     * @param mode
     * @param callBack
     */
    fun setThermalSceneMode(mode: ThermalSceneMode, callBack: CompletionCallback?) {
        topCameraCore.setThermalSceneMode(mode, callBack)
    }


    /**
     * 获取热成像的空域降噪
     *
     * @param callBack
     */
    fun getThermalAirspaceNoiseReduction(callBack: CompletionCallbackWith<Int>) {
        topCameraCore.getThermalAirspaceNoiseReduction(callBack)
    }


    /**
     * 设置热成像的空域降噪
     *
     * @param value
     * @param callBack
     */
    fun setThermalAirspaceNoiseReduction(value: Int, callBack: CompletionCallback?) {
        topCameraCore.setThermalAirspaceNoiseReduction(value, callBack)
    }

    /**
     * 获取热成像的时域降噪
     *
     * @param callBack
     */
    fun getThermalTimeDomainDenoising(callBack: CompletionCallbackWith<Int>) {
        topCameraCore.getThermalTimeDomainDenoising(callBack)
    }


    /**
     * 设置热成像的时域降噪
     *
     * @param value
     * @param callBack
     */
    fun setThermalTimeDomainDenoising(value: Int, callBack: CompletionCallback?) {
        topCameraCore.setThermalTimeDomainDenoising(value, callBack)
    }


    /**
     * 获取测距
     *
     * @param callBack
     */
    fun getRanging(callBack: CompletionCallbackWith<Int>) {
        // The ranging query and setTime also pass through. The Long time value is handed over
        // without conversion.
        topCameraCore.getRanging(callBack)
    }


    /**
     * 设置时间
     *
     * @param time
     * @param callBack
     */
    fun setTime(time: Long, callBack: CompletionCallback?) {
        topCameraCore.setTime(time, callBack)
    }

    /**
     * 获取相机版本号
     *
     * @param callBack
     */
    fun getCameraVersion(callBack: CompletionCallbackWith<String>) {
        topCameraCore.getCameraVersion(callBack)
    }

    /**
     * 获取相机型号
     *
     * @param callBack
     */
    fun getCameraModel(callBack: CompletionCallbackWith<String>) {
        // Wraps the caller's callback in a new object that forwards success and failure unchanged,
        // so the caller receives the same result as a direct call to the camera core would give.
        topCameraCore.getCameraModel(object : CompletionCallbackWith<String> {
            override fun onSuccess(result: String?) {
                callBack.onSuccess(result)
            }

            override fun onFailure(exception: SkyException) {
                callBack.onFailure(exception)
            }
        })
    }


    /*********************************************************
     **********************通用设备云台控制******************
     ********************************************************/


    /**
     * 锁定YAW和ROL方向旋转，俯仰移动
     *
     * @param speed 速度
     */
    fun controlPitch(speed: Float) {
        // Logs the requested speed at debug level before commanding the gimbal core.
        // controlYawPitch below sends both axes in one call and does not log.
        Logger.getInstance().d("controlPitch:${speed}")
        galbedexGimbalControlCore.controlPitch(speed)
    }

    /**
     * 锁定PITCH和ROL方向旋转，偏航Yaw移动
     *
     * @param speed 速度
     */
    fun controlYaw(speed: Float) {
        Logger.getInstance().d("controlYaw:${speed}")
        galbedexGimbalControlCore.controlYaw(speed)
    }

    /**
     * 锁定PITCH和ROL方向旋转，偏航Yaw移动和俯仰移动
     *
     * @param yawSpeed 偏航速度
     * @param pitchSpeed 俯仰速度
     */
    fun controlYawPitch(yawSpeed: Float, pitchSpeed: Float) {
        galbedexGimbalControlCore.controlYawPitch(yawSpeed, pitchSpeed)
    }


    /**
     * 添加云台姿态数据监听
     *
     * @param listener
     */
    fun addGimbalAttitudListener(listener: GimbalAttitudListener) {
        // Attitude listeners are registered on the gimbal core, which is the core that receives
        // the raw bytes from onReadData.
        galbedexGimbalControlCore.addGimbalAttitudListener(listener)
    }

    /**
     * 移除云台姿态数据监听
     *
     * @param listener
     */
    fun removeGimbalAttitudListener(listener: GimbalAttitudListener) {
        galbedexGimbalControlCore.removeGimbalAttitudListener(listener)
    }

    /**
     * 回中：俯仰，偏航
     *
     */
    fun akey(akey: AKey) {
        // The gimbal button handler's A-key callbacks also call this method, with DOWN, MID and
        // TOP.
        galbedexGimbalControlCore.akey(akey)
    }

    /**
     * 设置姿态数据推送间隔
     *
     * @param rate
     */
    fun setPushAttitudeEnable(rate: Int) {
        // rate is the push interval for attitude data, passed to the gimbal core unchanged.
        galbedexGimbalControlCore.setPushAttitudeEnable(rate)
    }

    /**
     * 设置云台工作模式
     *
     * @param mode
     */
    fun setGimbalControlMode(mode: GimbalControlMode) {
        galbedexGimbalControlCore.setGimbalControlMode(mode)
    }

    /**
     * 设置云台安装方式
     *
     * @param mode
     */
    fun setGimbalAssemblyMode(mode: GimbalAssemblyMode) {
        galbedexGimbalControlCore.setGimbalAssemblyMode(mode)
    }

    /**
     * 设置移动到指定的俯仰角度
     *
     * @param angle
     */
    fun gotoPitch(angle: Float) {
        // The goto methods pass target angles to the gimbal core unchanged; this class does not
        // clamp them.
        galbedexGimbalControlCore.gotoPitch(angle)
    }

    /**
     * 设置移动到指定的偏航角度
     *
     * @param angle
     */
    fun gotoYaw(angle: Float) {
        galbedexGimbalControlCore.gotoYaw(angle)
    }

    /**
     * 设置移动到指定的偏航和俯仰角度
     *
     * @param yawAngle 偏航
     * @param pitchAngle 俯仰
     */
    fun gotoYawPitch(yawAngle: Float, pitchAngle: Float) {
        galbedexGimbalControlCore.gotoYawPitch(yawAngle, pitchAngle)
    }

    /**
     * 设置移动到指定的横滚角度
     *
     * @param angle
     */
    fun gotoRoll(angle: Float) {
        galbedexGimbalControlCore.gotoRoll(angle)
    }

    /**
     * 设置云台标定
     *
     */
    fun setGimbalCalibration(calibration: GimbalCalibration) {
        galbedexGimbalControlCore.setGimbalCalibration(calibration)
    }

    /**
     * 设置云台微调
     *
     */
    fun setGimbalFineTuning(fineTuning: GimbalFineTuning) {
        galbedexGimbalControlCore.setGimbalFineTuning(fineTuning)
    }

    /**
     * 获取云台固件版本
     *
     */
    fun getGimbalVersion(callBack: CompletionCallbackWith<String>) {
        // The gimbal version and model come from the gimbal core, whereas getCameraVersion and
        // getCameraModel query the camera core.
        galbedexGimbalControlCore.getVersion(callBack)
    }

    /**
     * 获取云台型号
     *
     */
    fun getModel(callBack: CompletionCallbackWith<String>) {
        galbedexGimbalControlCore.getModel(callBack)
    }

    /**********************遥控器按键控制云台速度**************************/

    fun setRCButtonControlUniformSpeed(speed: Float) =
        gimbalButtonHandler.setUniformSpeed(speed)

    /**
     * These setters configure only gimbalButtonHandler, the object whose pitch and yaw callbacks
     * call controlPitch and controlYaw. Direct calls to controlPitch, controlYaw or
     * controlYawPitch do not read these settings.
     */
    fun setRCButtonControlSpeedMode(mode: GimbalMoveMode) =
        gimbalButtonHandler.setSpeedMode(mode)

    fun setRCButtonControlMinSpeed(speed: Float) =
        gimbalButtonHandler.setMinSpeed(speed)

    fun setRCButtonControlMaxSpeed(speed: Float) =
        gimbalButtonHandler.setMaxSpeed(speed)

    fun setRCButtonControlSpeedScale(scale: Float) =
        gimbalButtonHandler.setSpeedScale(scale)

    /**
     * The base payload is released first, then the camera core, then the gimbal core.
     */
    override fun release() {
        super.release()
        topCameraCore.release()
        galbedexGimbalControlCore.release()
    }




}
