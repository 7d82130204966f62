/*
 * Connects an AI camera payload to the SDK by wrapping an AI camera protocol core and exposing
 * typed get and set calls on top of it. Outgoing commands leave through this payload's writeData.
 * Incoming bytes arrive in onReadData and go to the core, which decodes them and calls the two
 * forwarding listeners registered at construction; these pass each message on to every listener in
 * the matching copy-on-write list. Each ISP setter reads the camera's whole ISP parameter, changes
 * its own fields and writes the whole object back, so the other fields keep the camera's current
 * values.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.pipeline.Pipeline
import com.galbedex.rcsdk.internal.payload.SKYAIISPParameter
import com.galbedex.rcsdk.internal.payload.SKYAIMeteringParameter
import com.galbedex.rcsdk.internal.payload.SkyAiCameraCore
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The payload index, pipeline and connection id go unchanged to BasePayload, which owns the link
 * that isConnected and writeData use.
 */
class CommonAICamera(payloadIndexType: PayloadIndexType, pipeline: Pipeline, connectId: String) : BasePayload(payloadIndexType, pipeline, connectId) {

    /**
     * Receives decoded target, multi-target and precise-landing messages. Listeners are added
     * through addOnSkyAiCamMsgListener, which skips any listener already in the list.
     */
    private val listenerList: MutableList<SkyAiCamMsgListener>
    /**
     * Receives flight-controller attitude messages, kept apart from listenerList so callers can
     * subscribe to attitude alone.
     */
    private val onSkyAiCamFCAttitudelistenerList: MutableList<SkyAiCamFCAttitudeListener>

    // AI camera protocol handler; sends and checks connection through this payload
    internal val skyAiCamera: SkyAiCameraCore = object : SkyAiCameraCore() {
        // The core checks the link through this payload, so it sees the same connection state as
        // the rest of the SDK.
        override fun isConnected(): Boolean {
            return this@CommonAICamera.isConnected()
        }

        // Each encoded command the core builds is sent out through BasePayload's write path on
        // this connection.
        override fun writeData(cmd: ByteArray) {
            this@CommonAICamera.writeData(cmd)
        }
    }

    init {
        // Registers one forwarding listener with the core. Each callback passes its arguments
        // unchanged to every listener in listenerList, in the order they were added.
        skyAiCamera.setOnSkyAiCamMsgListener(object : SkyAiCamMsgListener {

            override fun onSkyAiCamMultiTarget(devid: Int, videoType: VideoStreamType, num: Int, target: Array<AITarget>) {
                listenerList.forEach {
                    it.onSkyAiCamMultiTarget(devid, videoType, num, target)
                }
            }

            override fun onSkyAiCamPreciseLanding(dataCmd: Int, num: Int, area1_x: Int, area1_y: Int, yaw1: Int, area2_x: Int, area2_y: Int, yaw2: Int, area3_x: Int, area3_y: Int, yaw3: Int, area4_x: Int, area4_y: Int, yaw4: Int) {
                listenerList.forEach {
                    it.onSkyAiCamPreciseLanding(dataCmd, num, area1_x, area1_y, yaw1, area2_x, area2_y, yaw2, area3_x, area3_y, yaw3, area4_x, area4_y, yaw4)
                }
            }

            override fun onSkyAiCamTarget(flag: TrackStatus, videoType: VideoStreamType, qua: Int, x0: Int, y0: Int, x1: Int, y1: Int, gimbalRow: Int, gimbalPitch: Int, gimbalYaw: Int, rawX0: Int, rawY0: Int, rawX1: Int, rawY1: Int, telemeter: Int) {
                listenerList.forEach {
                    it.onSkyAiCamTarget(flag, videoType, qua, x0, y0, x1, y1, gimbalRow, gimbalPitch, gimbalYaw, rawX0, rawY0, rawX1, rawY1, telemeter)
                }
            }

        })
    }

    init {
        // Forwards each attitude message from the core to every listener in
        // onSkyAiCamFCAttitudelistenerList, in the order they were added.
        skyAiCamera.setOnSkyAiCamFCAttitudeListener(object : SkyAiCamFCAttitudeListener {

            override fun onSkyAiCamFCAttitude(row: Int, pitch: Int, yaw: Int, reserved: Int) {
                onSkyAiCamFCAttitudelistenerList.forEach {
                    it.onSkyAiCamFCAttitude(row, pitch, yaw, reserved)
                }
            }

        })
    }

    /**
     * Kotlin runs init blocks in order, so the lists exist only after the forwarding callbacks
     * above are registered. Both lists are copy-on-write because listeners can be added or removed
     * while camera messages are being dispatched.
     */
    init {
        listenerList = CopyOnWriteArrayList<SkyAiCamMsgListener>()
        onSkyAiCamFCAttitudelistenerList = CopyOnWriteArrayList<SkyAiCamFCAttitudeListener>()
    }

    override fun getPayloadType(): PayloadType {
        return PayloadType.COMMONAI
    }

    /**
     * The contains check makes a repeat add of an equal listener do nothing, so a listener is
     * called at most once per message.
     */
    fun addOnSkyAiCamFCAttitudeListener(listener: SkyAiCamFCAttitudeListener) {
        if (onSkyAiCamFCAttitudelistenerList.contains(listener)) {
            return
        }
        onSkyAiCamFCAttitudelistenerList.add(listener)
    }


    fun addOnSkyAiCamMsgListener(onSkyAiCamMsgListener: SkyAiCamMsgListener) {
        if (listenerList.contains(onSkyAiCamMsgListener)) {
            return
        }
        listenerList.add(onSkyAiCamMsgListener)
    }

    fun getAIEnable(callback: CompletionCallbackWith<Boolean>) {
        skyAiCamera.getAIEnable(callback)
    }

    /**
     * The distortion-correction strength is not queried alone: the whole ISP parameter is read and
     * only strengthDC goes to the caller. A failed read goes to onFailure unchanged.
     */
    fun getDistortionCorrection(callback: CompletionCallbackWith<Int>) {
        skyAiCamera.getISPParameter(object : CompletionCallbackWith<SKYAIISPParameter> {
            override fun onFailure(e: SkyException) {
                callback.onFailure(e)
            }

            override fun onSuccess(result: SKYAIISPParameter) {
                callback.onSuccess(result.strengthDC)
            }
        })
    }


    fun getEnableDistortionCorrection(callback: CompletionCallbackWith<Boolean>) {
        skyAiCamera.getISPParameter(object : CompletionCallbackWith<SKYAIISPParameter> {
            override fun onFailure(e: SkyException) {
                callback.onFailure(e)
            }

            override fun onSuccess(result: SKYAIISPParameter) {
                callback.onSuccess(result.enableDC)
            }
        })
    }

    /**
     * BLC wins when both flags are set. For example, enableBLC=true with enableBMB=true reports
     * BLC, enableBLC=false with enableBMB=true reports BMB, and both false reports NONE.
     */
    fun getEnableVideoBLCOrBMB(callback: CompletionCallbackWith<VideoBLCBMBStatus>) {
        skyAiCamera.getISPParameter(object : CompletionCallbackWith<SKYAIISPParameter> {
            override fun onFailure(e: SkyException) {
                callback.onFailure(e)
            }

            override fun onSuccess(result: SKYAIISPParameter) {
                if (result.enableBLC) {
                    callback.onSuccess(VideoBLCBMBStatus.BLC)
                } else if (result.enableBMB) {
                    callback.onSuccess(VideoBLCBMBStatus.BMB)
                } else {
                    callback.onSuccess(VideoBLCBMBStatus.NONE)
                }

            }
        })
    }

    fun getHDREnable(callback: CompletionCallbackWith<Boolean>) {
        skyAiCamera.getHDREnable(callback)
    }

    fun getInstallationAngle(callback: CompletionCallbackWith<Int>) {
        skyAiCamera.getInstallationAngle(callback)
    }

    fun getMeteringParameter(callBack: CompletionCallbackWith<SKYAIMeteringParameter>) {
        skyAiCamera.getMeteringParameter(callBack)
    }

    fun getResetTargetFrame(callBack: CompletionCallbackWith<Int>) {
        skyAiCamera.getResetTargetFrame(callBack)
    }

    fun getVersion(callback: CompletionCallbackWith<AIVersion>) {
        skyAiCamera.getVersion(callback)
    }

    fun getVideoBLC(callback: CompletionCallbackWith<VideoBLC>) {
        skyAiCamera.getISPParameter(object : CompletionCallbackWith<SKYAIISPParameter> {
            override fun onFailure(e: SkyException) {
                callback.onFailure(e)
            }

            override fun onSuccess(result: SKYAIISPParameter) {
                // Rebuilds the caller's VideoBLC from the raw ISP fields, mapping the integer
                // areaBLC through VideoBLC.Area.valueOf. setVideoBLC does the reverse through
                // area.value.
                callback.onSuccess(VideoBLC(VideoBLC.Area.valueOf(result.areaBLC), result.strengthBLC))
            }
        })
    }

    fun getVideoBMB(callback: CompletionCallbackWith<Int>) {
        skyAiCamera.getISPParameter(object : CompletionCallbackWith<SKYAIISPParameter> {
            override fun onFailure(e: SkyException) {
                callback.onFailure(e)
            }

            override fun onSuccess(result: SKYAIISPParameter) {
                callback.onSuccess(result.strengthBMB)
            }
        })
    }

    /**
     * Raw bytes from the connection go to the core for parsing. Decoded messages come back through
     * the forwarding listeners registered in the init blocks.
     */
    override fun onReadData(data: ByteArray) {
        skyAiCamera.receiveData(data)
    }


    /**
     * The base payload is released first, then the core.
     */
    override fun release() {
        super.release()
        skyAiCamera.release()
    }


    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    fun removeOnSkyAiCamFCAttitudeListener(listener: SkyAiCamFCAttitudeListener) {
        onSkyAiCamFCAttitudelistenerList.remove(listener)
    }

    fun removeOnSkyAiCamMsgListener(onSkyAiCamMsgListener: SkyAiCamMsgListener) {
        listenerList.remove(onSkyAiCamMsgListener)
    }

    /**
     * Setters without the read step pass the callback straight to the core, so a null callback
     * means the result is not reported.
     */
    fun setAIEnable(enable: Boolean, callback: CompletionCallback?) {
        skyAiCamera.setAIEnable(enable, callback)
    }

    /**
     * Read-modify-write: the current ISP parameter is fetched, only strengthDC is replaced, and
     * the whole object is sent back so the other ISP fields keep the values just read. The write
     * is sent only after the read succeeds. A failed read reaches the caller through onResult, or
     * is dropped if the callback is null.
     */
    fun setDistortionCorrection(strength: Int, callback: CompletionCallback?) {
        skyAiCamera.getISPParameter(object : CompletionCallbackWith<SKYAIISPParameter> {
            override fun onFailure(e: SkyException) {
                callback?.onResult(e)
            }

            override fun onSuccess(result: SKYAIISPParameter) {
                result.strengthDC = strength
                skyAiCamera.setISPParameter(result, callback)
            }
        })
    }

    /**
     * Same read-modify-write as setDistortionCorrection, changing only enableDC.
     */
    fun setEnableDistortionCorrection(enable: Boolean, callback: CompletionCallback?) {
        skyAiCamera.getISPParameter(object : CompletionCallbackWith<SKYAIISPParameter> {
            override fun onFailure(e: SkyException) {
                callback?.onResult(e)
            }

            override fun onSuccess(result: SKYAIISPParameter) {
                result.enableDC = enable
                skyAiCamera.setISPParameter(result, callback)
            }
        })
    }

    /**
     * Keeps BLC and BMB mutually exclusive on the camera. BLC or BMB sets its own flag and clears
     * the other, and NONE or any other status clears both. Everything else read from the camera is
     * written back unchanged.
     */
    fun setEnableVideoBLCOrBMB(status: VideoBLCBMBStatus, callback: CompletionCallback?) {
        skyAiCamera.getISPParameter(object : CompletionCallbackWith<SKYAIISPParameter> {
            override fun onFailure(e: SkyException) {
                callback?.onResult(e)
            }

            override fun onSuccess(result: SKYAIISPParameter) {
                when (status) {
                    VideoBLCBMBStatus.BLC -> {
                        result.enableBLC = true
                        result.enableBMB = false
                    }
                    VideoBLCBMBStatus.BMB -> {
                        result.enableBLC = false
                        result.enableBMB = true
                    }
                    else -> {
                        result.enableBLC = false
                        result.enableBMB = false
                    }
                }
                skyAiCamera.setISPParameter(result, callback)
            }
        })
    }

    fun setFCAttitudeEnable(enable: Boolean, callback: CompletionCallback?) {
        skyAiCamera.setFCAttitudeEnable(enable, callback)
    }

    fun setHDREnable(enable: Boolean, callback: CompletionCallback?) {
        skyAiCamera.setHDREnable(enable, callback)
    }

    /**
     * Unlike the field setters, this sends the caller's object as is with no read first, so every
     * ISP field takes the caller's value.
     */
    fun setISPParameter(ispParam: SKYAIISPParameter, callback: CompletionCallback?) {
        skyAiCamera.setISPParameter(ispParam, callback)
    }

    fun setInstallationAngle(angle: Int, callback: CompletionCallback?) {
        skyAiCamera.setInstallationAngle(angle, callback)
    }

    fun setMeteringParameter(metering: SKYAIMeteringParameter, callback: CompletionCallback?) {
        skyAiCamera.setMeteringParameter(metering, callback)
    }

    fun setResetTargetFrame(frame: Int, callback: CompletionCallback?) {
        skyAiCamera.setResetTargetFrame(frame, callback)
    }

    /**
     * The stream type is sent as its integer value, with the box corners x0,y0 and x1,y1
     * unchanged.
     */
    fun setTarget(videoType: VideoStreamType, x0: Int, y0: Int, x1: Int, y1: Int, callback: CompletionCallback?) {
        skyAiCamera.setTarget(videoType.value, x0, y0, x1, y1, callback)
    }

    fun setVideoBLC(videoBLC: VideoBLC, callback: CompletionCallback?) {
        skyAiCamera.getISPParameter(object : CompletionCallbackWith<SKYAIISPParameter> {
            override fun onFailure(e: SkyException) {
                callback?.onResult(e)
            }

            override fun onSuccess(result: SKYAIISPParameter) {
                // Both the area, stored as its integer value, and the strength are replaced in one
                // write. Other ISP fields keep the values just read.
                result.areaBLC = videoBLC.area.value
                result.strengthBLC = videoBLC.strength
                skyAiCamera.setISPParameter(result, callback)
            }
        })
    }

    /**
     * Same read-modify-write, changing only strengthBMB. Whether BMB is switched on is left to
     * setEnableVideoBLCOrBMB.
     */
    fun setVideoBMB(strength: Int, callback: CompletionCallback?) {
        skyAiCamera.getISPParameter(object : CompletionCallbackWith<SKYAIISPParameter> {
            override fun onFailure(e: SkyException) {
                callback?.onResult(e)
            }

            override fun onSuccess(result: SKYAIISPParameter) {
                result.strengthBMB = strength
                skyAiCamera.setISPParameter(result, callback)
            }
        })
    }

    /**
     * Forwarded to the core. The callback reports only whether the command succeeded.
     */
    fun stopTracking(callback: CompletionCallback?) {
        skyAiCamera.stopTracking(callback)
    }

}
