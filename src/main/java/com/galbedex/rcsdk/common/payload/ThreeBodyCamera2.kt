/*
 * Controls a payload's LED by writing text AT commands, encoded as UTF-8 bytes, through the
 * payload's write path. Button events go first to the base payload handling and then to an LED
 * handler, whose callbacks switch the LED on or off or flip it. A local flag holds the LED state.
 * Incoming data is ignored, so the flag reflects only the commands this class has sent.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.button.ButtonAction
import com.galbedex.rcsdk.common.button.LEDButtonHandler
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.pipeline.Pipeline

import kotlin.text.Charsets

class ThreeBodyCamera2(
    payloadIndexType: PayloadIndexType,
    pipeline: Pipeline,
    connectId: String) :BasePayload(payloadIndexType, pipeline ,connectId) {

    private fun sendCMDData(cmd: String) {
        val data = cmd.toByteArray(Charsets.UTF_8)
        writeData(data)
    }
    override fun getPayloadType(): PayloadType {
        return PayloadType.THREE_BODY_CAMERA2
    }

    override fun onReadData(data: ByteArray) {

    }
    /**
     * Starts false, so the first toggleLED() call with no argument sends the on command.
     */
    private var LEDOn = false
    private val ledButtonHandler = object : LEDButtonHandler {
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
    override fun onHandleButton(
        action: ButtonAction,
        oldValue: Int,
        newValue: Int,
        buttonValues: IntArray,
        callback: CompletionCallback
    ) {
        super.onHandleButton(action, oldValue, newValue, buttonValues, callback)
        ledButtonHandler.onHandleButton(action, oldValue, newValue, buttonValues, callback)
    }

    /**
     * Flips the stored flag and sends the command for the new state; for example, false becomes
     * true and "AT+LED -e1\r\n" is sent.
     */
    fun toggleLED(){
        this.LEDOn = !this.LEDOn
        sendCMDData(if (LEDOn) "AT+LED -e1\r\n" else "AT+LED -e0\r\n")
    }

    /**
     * Stores the requested state and sends its command even when the state is unchanged.
     */
    fun toggleLED(offON:Boolean){
        this.LEDOn = offON
        sendCMDData(if (LEDOn) "AT+LED -e1\r\n" else "AT+LED -e0\r\n")
    }
}
