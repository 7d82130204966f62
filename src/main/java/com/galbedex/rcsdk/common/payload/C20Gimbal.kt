/*
 * Drives a gimbal payload over the shared pipeline, handing most work to a
 * GalbedexGimbalControlCore. That core is given this payload's connection state and a way to write
 * its text commands as bytes. Incoming bytes go to the core in onReadData. Remote-controller
 * button events fan out to the base class, a gimbal handler that turns stick and A-key input into
 * yaw, pitch and A-key calls, and an LED handler. The only state kept here is the LED flag, which
 * is updated on each toggle and sent as an AT text command.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.GimbalMoveMode
import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.button.ButtonAction
import com.galbedex.rcsdk.common.button.GimbalButtonHandler
import com.galbedex.rcsdk.common.button.LEDButtonHandler
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.pipeline.Pipeline
import com.galbedex.rcsdk.core.BytesUtil
import com.galbedex.rcsdk.internal.payload.GalbedexGimbalControlCore
import com.galbedex.rcsdk.log.Logger

internal class C20Gimbal internal constructor(
    payloadIndexType: PayloadIndexType,
    pipeline: Pipeline,
    connectId: String
) : BasePayload(payloadIndexType, pipeline, connectId) {

    /**
     * Maps controller button events to gimbal motion; its speed behaviour is changed only through
     * the setRCButtonControl methods below.
     */
    private val gimbalButtonHandler: GimbalButtonHandler = object : GimbalButtonHandler() {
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
    /**
     * Maps LED buttons to an explicit on, an explicit off, or a flip of the tracked state.
     */
    private val ledButtonHandler: LEDButtonHandler = object : LEDButtonHandler() {
        override fun onLedOff() {
            toggleLED(false)
        }

        override fun onLedOn() {
            toggleLED(true)
        }

        override fun onLedOnOrOff() {
            toggleLED()
        }
    }

    /**
     * The core parses and builds commands but has no transport, so it asks this payload whether it
     * is connected and hands its command strings back here to be written.
     */
    private val galbedexGimbalControlCore: GalbedexGimbalControlCore =
        object : GalbedexGimbalControlCore() {
            override fun isConnected(): Boolean {
                return this@C20Gimbal.isConnected
            }

            // Command strings are converted with toByteArray, which uses UTF-8, so ASCII AT
            // commands go out byte for byte.
            override fun writeData(cmd: String) {
                this@C20Gimbal.writeData(cmd.toByteArray())
            }
        }

    /**
     * Tracks the last LED state this class sent; it starts false, so the first toggleLED() call
     * sends the on command.
     */
    private var LEDOn = false
    /**
     * When true, every received packet is also logged as formatted bytes.
     */
    var isDebug = false
    /**
     * Uses the same conversion as the core's writeData: the command text is written as its UTF-8
     * bytes.
     */
    private fun sendCMDData(cmd: String) {
        writeData(cmd.toByteArray())
    }

    override val payloadType: PayloadType
        get() = PayloadType.C20_GIMBAL

    /**
     * Only adds a lock on this instance around the base handling, so connect and disconnect cannot
     * interleave with each other on the same gimbal.
     */
    @Synchronized
    override fun onConnected() {
        super.onConnected()
    }

    @Synchronized
    override fun onDisconnect() {
        super.onDisconnect()
    }

    /**
     * Raw bytes go to the core for parsing first; only when isDebug is set are they also logged.
     */
    override fun onReadData(data: ByteArray) {
        galbedexGimbalControlCore.receiveData(data)
        if (isDebug) {
            Logger.instance().log(BytesUtil.format(data))
        }
    }

    override fun onHandleButton(
        action: ButtonAction,
        oldValue: Int,
        newValue: Int,
        buttonValues: IntArray,
        callback: CompletionCallback
    ) {
        // The same event and callback are passed to all three handlers in turn (base, gimbal, then
        // LED), and none of them stops the others from seeing the event.
        super.onHandleButton(action, oldValue, newValue, buttonValues, callback)
        gimbalButtonHandler.onHandleButton(action, oldValue, newValue, buttonValues, callback)
        ledButtonHandler.onHandleButton(action, oldValue, newValue, buttonValues, callback)
    }

    fun removeGimbalAttitudListener(listener: GimbalAttitudListener) {
        galbedexGimbalControlCore.removeGimbalAttitudListener(listener)
    }

    fun addGimbalAttitudListener(listener: GimbalAttitudListener) {
        galbedexGimbalControlCore.addGimbalAttitudListener(listener)
    }

    fun controlYaw(speed: Float) {
        galbedexGimbalControlCore.controlYaw(speed)
    }

    fun controlPitch(speed: Float) {
        galbedexGimbalControlCore.controlPitch(speed)
    }

    fun akey(a: AKey) {
        galbedexGimbalControlCore.akey(a)
    }

    /**
     * Flips from the tracked state; for example, with LEDOn true this sends the off command and
     * leaves LEDOn false.
     */
    fun toggleLED() {
        toggleLED(!LEDOn)
    }

    fun toggleLED(offON: Boolean) {
        // The flag is set before the command is written, so it holds the requested state even if
        // the write never reaches the device.
        LEDOn = offON
        sendCMDData(if (offON) "AT+LED -t1\r\n" else "AT+LED -t0\r\n")
    }

    fun getModel(callBack: CompletionCallbackWith<String>) {
        galbedexGimbalControlCore.getModel(callBack)
    }

    fun getGimbalVersion(callBack: CompletionCallbackWith<String>) {
        galbedexGimbalControlCore.getVersion(callBack)
    }

    fun setPushAttitudeEnable(rate: Int) {
        galbedexGimbalControlCore.setPushAttitudeEnable(rate)
    }

    /**
     * These five setters change only the button handler, so they affect remote-controller input
     * but not direct controlYaw, controlPitch or goto calls.
     */
    fun setRCButtonControlSpeedScale(scale: Float) {
        gimbalButtonHandler.setSpeedScale(scale)
    }

    fun setRCButtonControlMinSpeed(speed: Float) {
        gimbalButtonHandler.setMinSpeed(speed)
    }

    fun setRCButtonControlMaxSpeed(speed: Float) {
        gimbalButtonHandler.setMaxSpeed(speed)
    }

    fun setRCButtonControlUniformSpeed(speed: Float) {
        gimbalButtonHandler.setUniformSpeed(speed)
    }

    fun setRCButtonControlSpeedMode(mode: GimbalMoveMode) {
        gimbalButtonHandler.setSpeedMode(mode)
    }

    override fun release() {
        // The base payload is released first, and then the core.
        super.release()
        galbedexGimbalControlCore.release()
    }
    fun setGimbalFineTuning(fineTuning: GimbalFineTuning) {
        galbedexGimbalControlCore.setGimbalFineTuning(fineTuning)
    }

    fun setGimbalControlMode(mode: GimbalControlMode) {
        galbedexGimbalControlCore.setGimbalControlMode(mode)
    }

    fun setGimbalCalibration(calibration: GimbalCalibration) {
        galbedexGimbalControlCore.setGimbalCalibration(calibration)
    }

    /**
     * The goto methods take angle arguments, while the control methods take speeds; both pass
     * their value to the core unchanged.
     */
    fun gotoYaw(angle: Float) {
        galbedexGimbalControlCore.gotoYaw(angle)
    }

    fun gotoPitch(angle: Float) {
        galbedexGimbalControlCore.gotoPitch(angle)
    }

    fun gotoRoll(angle: Float) {
        galbedexGimbalControlCore.gotoRoll(angle)
    }

}
