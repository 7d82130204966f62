/*
 * Deprecated gimbal payload that passes pitch and yaw speed and angle commands, one-key positions,
 * attitude push settings and attitude listeners to a GalbedexGimbalControlCore. Commands from the
 * core are strings sent through the base payload as UTF-8 bytes, while incoming bytes reach the
 * core raw, without decoding. Remote-control buttons go first to the base class and then to a
 * gimbal button handler, which turns them into controlPitch, controlYaw and akey calls. The
 * handler's speed behaviour is set through the setRCButtonControl methods. The debug flag is
 * shared with the core and also turns on hex logging of received data.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.GimbalMoveMode
import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.button.ButtonAction
import com.galbedex.rcsdk.common.button.GimbalButtonHandler
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.pipeline.Pipeline
import com.galbedex.rcsdk.core.BytesUtil
import com.galbedex.rcsdk.internal.payload.GalbedexGimbalControlCore
import com.galbedex.rcsdk.log.Logger

@Deprecated("使用C10Pro代替")
class C10ProGimbal(payloadIndexType: PayloadIndexType, pipeline: Pipeline, connectId: String) :
    BasePayload(payloadIndexType, pipeline, connectId) {

    //控制命令
    private val galbedexGimbalControlCore: GalbedexGimbalControlCore =
        object : GalbedexGimbalControlCore() {
            // Link state comes from the base payload's isConnected.
            override fun isConnected(): Boolean {
                return this@C10ProGimbal.isConnected
            }

            // Outgoing commands are UTF-8 text, but onReadData hands incoming bytes to the core
            // undecoded.
            override fun writeData(cmd: String) {
                this@C10ProGimbal.writeData(cmd.toByteArray(Charsets.UTF_8))
            }
        }

    private var isDebug = false

    fun isDebug(): Boolean {
        return isDebug
    }

    fun setDebug(isDebug: Boolean) {
        this.isDebug = isDebug
        // The flag is forwarded to the core as well; the local copy only controls the hex log in
        // onReadData.
        galbedexGimbalControlCore.setDebug(isDebug)
    }

    public override fun getPayloadType(): PayloadType {
        return PayloadType.C10PRO_GIMBAL
    }

    fun getModel(callBack: CompletionCallbackWith<String?>) {
        galbedexGimbalControlCore.getModel(callBack)

    }

    /**
     * 控制Pitch
     */
    fun controlPitch(speed: Float) {
        galbedexGimbalControlCore.controlPitch(speed)
    }

    /**
     * 控制Yaw
     */
    fun controlYaw(speed: Float) {
        galbedexGimbalControlCore.controlYaw(speed)
    }

    fun gotoPitch(angle: Float) {
        galbedexGimbalControlCore.gotoPitch(angle)
    }

    fun gotoYaw(angle: Float) {
        galbedexGimbalControlCore.gotoYaw(angle)
    }

    fun akey(key: AKey) {
        galbedexGimbalControlCore.akey(key)
    }

    fun setPushAttitudeEnable(rate: Int) {
        galbedexGimbalControlCore.setPushAttitudeEnable(rate)
    }

    fun addGimbalAttitudListener(gimbalAttitudListener: GimbalAttitudListener) {
        galbedexGimbalControlCore.addGimbalAttitudListener(gimbalAttitudListener)
    }

    fun removeGimbalAttitudListener(gimbalAttitudListener: GimbalAttitudListener) {
        galbedexGimbalControlCore.removeGimbalAttitudListener(gimbalAttitudListener)
    }

    /**
     * 实体按钮云台控制
     */
    private val gimbalButtonHandler = object : GimbalButtonHandler() {
        // Button-derived speeds go through the same controlPitch and controlYaw used by callers,
        // so both paths reach the core identically.
        override fun onControlPitch(speed: Float) {
            controlPitch(speed)
        }

        override fun onControlYaw(speed: Float) {
            controlYaw(speed)
        }

        // The three one-key buttons map to AKey.DOWN, AKey.MID and AKey.TOP respectively.
        override fun onAkeyDown() {
            akey(AKey.DOWN)
        }

        override fun onAkeyMid() {
            akey(AKey.MID)
        }

        override fun onAkeyTop() {
            akey(AKey.TOP)
        }
    }

    /**
     * These setters configure only the button handler. Direct calls to controlPitch and controlYaw
     * bypass them and pass speeds to the core unchanged.
     */
    fun setRCButtonControlMaxSpeed(maxSpeed: Float) {
        gimbalButtonHandler.setMaxSpeed(maxSpeed)
    }

    fun setRCButtonControlMinSpeed(minSpeed: Float) {
        gimbalButtonHandler.setMinSpeed(minSpeed)
    }

    fun setRCButtonControlUniformSpeed(uniformSpeed: Float) {
        gimbalButtonHandler.setUniformSpeed(uniformSpeed)
    }

    fun setRCButtonControlSpeedMode(mode: GimbalMoveMode) {
        gimbalButtonHandler.setSpeedMode(mode)
    }

    fun setRCButtonControlSpeedScale(scale: Float) {
        gimbalButtonHandler.setSpeedScale(scale)
    }

    @Synchronized
    override fun onConnected() {
        // @Synchronized on this instance stops connect and disconnect handling from overlapping;
        // both only delegate to the base class.
        super.onConnected()
    }

    @Synchronized
    override fun onDisconnect() {
        super.onDisconnect()
    }

    override fun onHandleButton(
        action: ButtonAction,
        oldValue: Int,
        newValue: Int,
        buttonValues: IntArray,
        callback: CompletionCallback
    ) {
        // Base handling runs before the gimbal handler sees the same action and values.
        super.onHandleButton(action, oldValue, newValue, buttonValues, callback)
        gimbalButtonHandler.onHandleButton(action, oldValue, newValue, buttonValues, callback)
    }

    override fun onReadData(data: ByteArray) {
        // The core parses the data before the optional hex log, so debug mode does not change what
        // it receives.
        galbedexGimbalControlCore.receiveData(data)
        if (isDebug) {
            Logger.instance().log(BytesUtil.HexFormatter.format(data))
        }
    }

    override fun release() {
        // The base payload is released before the core.
        super.release()
        galbedexGimbalControlCore.release()
    }

}
