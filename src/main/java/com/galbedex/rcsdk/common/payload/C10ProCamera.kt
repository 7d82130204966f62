/*
 * Deprecated camera payload that sends LED, version, network, time, video-config, recording and
 * photo commands by handing each one to a T31CameraCore instance. Commands from the core are
 * strings, written through the base payload as UTF-8 bytes. Incoming bytes are decoded as UTF-8
 * and passed back to the core's receiveData, which is how replies reach the callbacks the core
 * holds. Public video-config types are converted field by field to and from the core's types in
 * both directions. Remote-control buttons go first to the base class and then to a camera button
 * handler, whose record button toggles on a flag that changes only when a start or stop succeeds.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.button.ButtonAction
import com.galbedex.rcsdk.common.button.CameraButtonHandler
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.ErrorException
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.pipeline.Pipeline
import com.galbedex.rcsdk.internal.payload.CoreEncodingFormat
import com.galbedex.rcsdk.internal.payload.CoreNetConfig
import com.galbedex.rcsdk.internal.payload.CoreResolution
import com.galbedex.rcsdk.internal.payload.CoreVideoConfig
import com.galbedex.rcsdk.internal.payload.T31CameraCore
import com.galbedex.rcsdk.log.Logger

/**
 * 弃用，使用[C10Pro]替代
 */
@Deprecated("使用C10Pro代替")
class C10ProCamera(payloadIndexType: PayloadIndexType, pipeline: Pipeline, connectId: String) :
    BasePayload(payloadIndexType, pipeline, connectId) {

    /**
     * Holds the last confirmed recording state and is set only in the success branches of
     * startRecordVideo and stopRecordVideo, so a failed start leaves it false and the next toggle
     * tries to start again.
     */
    private var isStartRecord = false

    /**
     * Only gates printLog; setDebug here does not pass the flag on to t31CameraCore.
     */
    private var isDebug = false

    private fun printLog(log: String) {
        if (isDebug) {
            Logger.instance().log(log)
        }
    }

    fun isDebug(): Boolean {
        return isDebug
    }

    fun setDebug(isDebug: Boolean) {
        this.isDebug = isDebug
    }

    /**
     * Maps button events to this payload's public methods. The single record button toggles on
     * isStartRecord: while it is false a press calls startRecordVideo, and the next press stops
     * only after that start has succeeded.
     */
    private val cameraButtonHandler = object : CameraButtonHandler() {
        override fun onRecordVideo(callBack: CompletionCallback?) {
            if (isStartRecord) {
                stopRecordVideo(callBack)
            } else {
                startRecordVideo(callBack)
            }
        }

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

    //控制命令
    private val t31CameraCore: T31CameraCore = object : T31CameraCore("C10PAT") {

        // The core is built with the tag string "C10PAT" as it stands and reads its link state
        // from the base payload's isConnected.
        override fun isConnected(): Boolean {
            return this@C10ProCamera.isConnected
        }

        // Core commands are text, sent here as UTF-8 bytes to match the UTF-8 decoding in
        // onReadData.
        override fun writeData(cmd: String) {
            this@C10ProCamera.writeData(cmd.toByteArray(Charsets.UTF_8))
        }

    }

    fun getLED(callback: CompletionCallbackWith<Boolean?>) {
        t31CameraCore.getLED(callback)
    }

    override fun getPayloadType(): PayloadType {
        return PayloadType.C10PRO_CAMERA
    }

    fun getVersion(callback: CompletionCallbackWith<String?>) {
        t31CameraCore.getVersion(callback)
    }

    fun getVideoConfig(callback: CompletionCallbackWith<T31VideoConfig?>) {
        t31CameraCore.getVideoConfig(object : CompletionCallbackWith<CoreVideoConfig?> {
            override fun onFailure(error: SkyException?) {
                callback.onFailure(error)
            }

            override fun onSuccess(t: CoreVideoConfig?) {
                // A successful reply that carries no config becomes an ErrorException failure, so
                // callback.onSuccess is only ever called with a built T31VideoConfig.
                if (t == null) {
                    callback.onFailure(ErrorException())
                    return
                }
                // Both when expressions cover every enum constant with no else branch, so adding a
                // constant to CoreResolution or CoreEncodingFormat breaks compilation until it is
                // mapped here and in setVideoConfig.
                val resolution = when (t.resolution) {
                    CoreResolution.UNKNOWN -> T31Resolution.UNKNOWN
                    CoreResolution.VIDEO_320x180 -> T31Resolution.VIDEO_320x180
                    CoreResolution.VIDEO_640x360 -> T31Resolution.VIDEO_640x360
                    CoreResolution.VIDEO_1280x720 -> T31Resolution.VIDEO_1280x720
                }
                val encodingFormat = when (t.encodingFormat) {
                    CoreEncodingFormat.UNKNOWN -> T31EncodingFormat.UNKNOWN
                    CoreEncodingFormat.H264 -> T31EncodingFormat.H264
                    CoreEncodingFormat.H265 -> T31EncodingFormat.H265
                }
                // Frame rate, bitrate, gop and flip are copied unchanged, with no range checks.
                callback.onSuccess(
                    T31VideoConfig(
                        resolution,
                        encodingFormat,
                        t.frameRate,
                        t.bitrate,
                        t.gop,
                        t.flip
                    )
                )
            }

        })
    }

    override fun onHandleButton(
        action: ButtonAction,
        oldValue: Int,
        newValue: Int,
        buttonValues: IntArray,
        callback: CompletionCallback
    ) {
        // Base handling runs first, then the camera handler receives the same action, values and
        // callback.
        super.onHandleButton(action, oldValue, newValue, buttonValues, callback)
        cameraButtonHandler.onHandleButton(action, oldValue, newValue, buttonValues, callback)
    }

    override fun onReadData(data: ByteArray) {
        // Each read is decoded on its own, so a multi-byte UTF-8 character split across two reads
        // decodes as replacement characters.
        t31CameraCore.receiveData(String(data, Charsets.UTF_8))
    }

    override fun release() {
        super.release()
        // The base payload is released before the core.
        t31CameraCore.release()
    }

    fun restart(callback: CompletionCallback?) {
        t31CameraCore.restart(callback)
    }

    fun setLED(enabled: Boolean, callback: CompletionCallback?) {
        t31CameraCore.setLED(enabled, callback)
    }

    fun setNetConfig(t31NetConfig: T31NetConfig, callback: CompletionCallback?) {
        // Only ip and gateway are carried into CoreNetConfig.
        t31CameraCore.setNetConfig(CoreNetConfig(t31NetConfig.ip, t31NetConfig.gateway), callback)
    }

    fun setTime(time: Long, callback: CompletionCallback?) {
        t31CameraCore.setTime(time, callback)
    }

    fun setVideoConfig(t31VideoConfig: T31VideoConfig, callback: CompletionCallback?) {
        // This is the reverse of the mapping in getVideoConfig: each public constant maps to the
        // core constant of the same name.
        val resolution = when (t31VideoConfig.resolution) {
            T31Resolution.UNKNOWN -> CoreResolution.UNKNOWN
            T31Resolution.VIDEO_320x180 -> CoreResolution.VIDEO_320x180
            T31Resolution.VIDEO_640x360 -> CoreResolution.VIDEO_640x360
            T31Resolution.VIDEO_1280x720 -> CoreResolution.VIDEO_1280x720
        }
        val encodingFormat = when (t31VideoConfig.encodingFormat) {
            T31EncodingFormat.UNKNOWN -> CoreEncodingFormat.UNKNOWN
            T31EncodingFormat.H264 -> CoreEncodingFormat.H264
            T31EncodingFormat.H265 -> CoreEncodingFormat.H265
        }
        t31CameraCore.setVideoConfig(
            CoreVideoConfig(
                resolution,
                encodingFormat,
                t31VideoConfig.frameRate,
                t31VideoConfig.bitrate,
                t31VideoConfig.gop,
                t31VideoConfig.flip
            ), callback
        )
    }

    fun startRecordVideo(callback: CompletionCallback?) {
        // The flag is updated before the caller's callback runs, so a callback that toggles again
        // sees the new state. On error the flag is left unchanged and the error is passed through.
        t31CameraCore.startRecordVideo { error ->
            if (error == null) {
                isStartRecord = true
            }
            callback?.onResult(error)
        }
    }

    fun stopRecordVideo(callback: CompletionCallback?) {
        // Mirrors startRecordVideo: isStartRecord returns to false only when the stop reports no
        // error.
        t31CameraCore.stopRecordVideo { error ->
            if (error == null) {
                isStartRecord = false
            }
            callback?.onResult(error)
        }
    }

    fun takePicture(callback: CompletionCallback?) {
        t31CameraCore.takePicture(callback)
    }

}
