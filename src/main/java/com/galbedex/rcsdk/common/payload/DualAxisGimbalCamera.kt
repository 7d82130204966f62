/*
 * Drives a two-axis gimbal camera by sending text commands over the payload's byte channel via
 * writeData, one command string per call, all ending in a line break. Controller input arrives
 * through onHandleButton, which passes each event to the base class and then to a gimbal handler
 * and a camera handler; those handlers call the same public methods an app would use. Two pieces
 * of state live only on this side: the recording flag and the last exposure settings, which
 * setResolution sends again after each resolution change. Incoming bytes are ignored, so none of
 * this state is ever checked against the device.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.button.ButtonAction
import com.galbedex.rcsdk.common.button.CameraButtonHandler
import com.galbedex.rcsdk.common.button.GimbalButtonHandler
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.pipeline.Pipeline

import java.text.SimpleDateFormat
import java.util.Locale

class DualAxisGimbalCamera(
    payloadIndexType: PayloadIndexType, pipeline: Pipeline, connectId: String
) : BasePayload(payloadIndexType, pipeline, connectId) {

    /**
     * Tracks recording on this side only; only the two toggleReCord overloads change it, because
     * replies from the device are discarded.
     */
    private var isReCord = false
    override fun onReadData(data: ByteArray) {

    }

    override val payloadType: PayloadType
        get() = PayloadType.DUAL_AXIS_GIMBAL_CAMERA

    /**
     * Encodes with Kotlin's default UTF-8 charset; all command strings here are ASCII.
     */
    private fun sendCMDData(cmd: String) {
        val data = cmd.toByteArray()
        writeData(data)
    }

    private val gimbalButtonHandler = object : GimbalButtonHandler() {
        override fun onAkeyTop() {
            akey(AKey.TOP)
        }

        override fun onAkeyMid() {
            akey(AKey.MID)
        }

        override fun onAkeyDown() {
            akey(AKey.DOWN)
        }

        override fun onControlPitch(speed: Float) {
            // Only the sign of speed is used, to pick a direction; the size is ignored, and a
            // speed of 0 counts as up.
            controlPitch(speed >= 0f)
        }

        override fun onControlYaw(speed: Float) {}
    }

    private val cameraButtonHandler = object : CameraButtonHandler() {
        override fun onTakePicture(callBack: CompletionCallback) {
            snapshot()
        }

        override fun onStartRecordVideo(callBack: CompletionCallback) {
            toggleReCord(true)
        }

        override fun onStopRecordVideo(callBack: CompletionCallback) {
            toggleReCord(false)
        }

        override fun onRecordVideo(callBack: CompletionCallback) {
            toggleReCord()
        }
    }

    /**
     * 十字键
     * 正常姿态 0 下俯 90 水平 270 上仰 180 回中
     * 倾转姿态 0 回中 90 上仰 180 水平 270 下俯
     */
    fun akey(action: AKey?) {
        // TOP sends pitch argument 180, MID sends 90 and DOWN sends 0; what each angle means
        // depends on the posture table in the comment above.
        val cmd = when (action) {
            AKey.TOP -> "AT+ANGLE -P180\r\n"
            AKey.MID -> "AT+ANGLE -P90\r\n"
            AKey.DOWN -> "AT+ANGLE -P0\r\n"
            else -> ""
        }
        sendCMDData(cmd)
    }

    /**
     * 拍照录像
     * p 0 开始录像 1 停止录像 2 拍照
     */
    fun atAzP(p: Int) {
        // For example, p = 2 produces "AT+AZ -p2\r\n"; Locale.ENGLISH keeps the digits in ASCII.
        val cmd = String.format(Locale.ENGLISH, "AT+AZ -p%d\r\n", p)
        sendCMDData(cmd)
    }

    /**
     * Y轴校准
     */
    fun calibrateTripod() {
        sendCMDData("AT+ANGLE -C1\r\n")
    }

    /**
     * 俯拍 true 向上 false 向下
     */
    fun controlPitch(isUp: Boolean) {
        val cmd = if (isUp) "AT+ANGLE -X1\r\n" else "AT+ANGLE -X0\r\n"
        sendCMDData(cmd)
    }

    /**
     * 翻转
     * @param flip true 翻转 false 不翻转
     */
    fun flip(flip: Boolean) {
        val cmd = if (flip) "AT+VIDEO -x1 -y1\n" else "AT+VIDEO -x0 -y0\n"
        sendCMDData(cmd)
    }

    /**
     * 图像调节,用于图像调试
     * l SDZ5_CAM_ISP_AL_LUMA	input  [0,255] <->output [0,65535]
     * c SDZ5_CAM_ISP_AL_CONTRAST	[0,16] <->output [0,65535]
     * h SDZ5_CAM_ISP_AL_HUE		[0,360] <->output [0,65535]
     * s SDZ5_CAM_ISP_AL_SATURATION  [0,255] <->output [0,65535]
     */
    fun setCSC(brightness: Int, contrast: Int, hue: Int, saturation: Int) {
        // The values are not clamped to the ranges listed above; setCSC(128, 8, 180, 128) sends
        // "AT+CSC -l128 -c8 -h180 -s128\r\n".
        val cmd = String.format(
            Locale.US, "AT+CSC -l%d -c%d -h%d -s%d\r\n", brightness, contrast, hue, saturation
        )
        sendCMDData(cmd)
    }

    /**
     * Cached exposure settings, replayed by setResolution; before any setExposureTime call they
     * are auto mode 0 and time 8192.
     */
    private var lastExposureMode = 0
    private var lastExposureTime = 8192

    /**
     * 设置曝光时间
     */
    fun setExposureTime(time: Int, auto: Boolean) {
        // auto = true maps to mode 0 and false maps to 1; the same mode fills both the -o flag of
        // AT+AE and the -a flag of AT+AEM.
        val mode = if (auto) 0 else 1
        val cmd = String.format(
            Locale.US,
            "AT+AE -o%d -i1 -h1 -r0\r\nAT+AEM -a%d -b0 -c0 -d0 -e%d -f1024 -g1024 -h1024\r\n",
            mode,
            mode,
            time
        )
        sendCMDData(cmd)
        // The cache is updated only here, so setResolution repeats the exposure from the most
        // recent call.
        lastExposureTime = time
        lastExposureMode = mode
    }

    /**
     * 切换分辨率
     */
    fun setResolution(sizes: ThreeBodyCameraSizes?) {
        val cmd = when (sizes) {
            ThreeBodyCameraSizes.Size_320x240 -> "AT+VIDEO -m0 -p1 -f15 -b300 -e1 -g8\r\n"
            ThreeBodyCameraSizes.Size_640x480 -> "AT+VIDEO -m0 -p2 -f15 -b600 -e1 -g8\n"
            ThreeBodyCameraSizes.Size_640x480_900k -> "AT+VIDEO -m0 -p2 -f15 -b900 -e1 -g8\n"
            ThreeBodyCameraSizes.Size_1280x720_1500k -> "AT+VIDEO -m0 -p3 -f15 -b1500 -e1 -g8\n"
            else -> ""
        }
        // For example, Size_640x480 with the default cache sends the -b600 video line, then "AT+AE
        // -o0 …" and "AT+AEM -a0 … -e8192 …", all in one write.
        val exposure = String.format(
            Locale.US,
            "AT+AE -o%d -i1 -h1 -r0\r\nAT+AEM -a%d -b0 -c0 -d0 -e%d -f1024 -g1024 -h1024\r\n",
            lastExposureMode,
            lastExposureMode,
            lastExposureTime
        )
        sendCMDData(cmd + exposure)
    }

    /**
     * 设置机身时间
     */
    fun setTime(timestamp_ms: Long) {
        // The format uses the device's default time zone; a new formatter is created on each call.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val cmd = String.format(
            Locale.ENGLISH, "AT+DATE -s%s\r\n", dateFormat.format(timestamp_ms)
        )
        sendCMDData(cmd)
    }

    /**
     * 拍照
     */
    fun snapshot() {
        atAzP(2)
    }

    /**
     * 切换到前置摄像头
     */
    fun switch2FrontCamera() {
        sendCMDData("AT+SWITCH -d0\r\n")
    }

    /**
     * 切换到挂载相机
     */
    fun switch2AttachedCamera() {
        sendCMDData("AT+SWITCH -d1\r\n")
    }

    /**
     * 切换到另一个摄像头
     */
    fun switchCamera() {
        sendCMDData("AT+SWITCH -e1\r\n")
    }

    /**
     * 录像
     */
    fun toggleReCord(): Boolean {
        // If recording, this sends stop (p = 1), otherwise start (p = 0); it then flips the flag
        // and returns the new state.
        if (isReCord) {
            atAzP(1)
        } else {
            atAzP(0)
        }
        isReCord = !isReCord
        return isReCord
    }

    /**
     * 录像
     * @param reCord 录像状态 true 开始录像 false 停止录像
     */
    fun toggleReCord(reCord: Boolean) {
        // false sends stop (p = 1) and true sends start (p = 0); the flag is set to the requested
        // value whatever it was, so repeated calls send the command again.
        if (!reCord) {
            atAzP(1)
        } else {
            atAzP(0)
        }
        isReCord = reCord
    }

    override fun onHandleButton(
        action: ButtonAction,
        oldValue: Int,
        newValue: Int,
        buttonValues: IntArray,
        callback: CompletionCallback
    ) {
        // The base class handles the event first; after that, the gimbal handler and then the
        // camera handler each receive the same event.
        super.onHandleButton(action, oldValue, newValue, buttonValues, callback)
        gimbalButtonHandler.onHandleButton(action, oldValue, newValue, buttonValues, callback)
        cameraButtonHandler.onHandleButton(action, oldValue, newValue, buttonValues, callback)
    }
}
