/*
 * Drives a gimbal over a character link through two paths: one-way control frames and queued AT
 * queries. Each control method builds an ASCII command, appends a checksum through
 * genSendControlCmd and passes it to the subclass's writeData without waiting for any reply.
 * getModel and getVersion instead go through sendCmdData, which queues the query in
 * asyncRequestHandler and matches it to a later reply. Subclasses supply isConnected and writeData
 * and feed received byte chunks to receiveData, which both completes pending queries and decodes
 * pushed attitude frames for registered listeners; query results are posted through
 * CallbackDispatcher.
 */
package com.galbedex.rcsdk.internal.payload

import android.text.TextUtils
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.DisconnectException
import com.galbedex.rcsdk.common.error.ErrorException
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.error.TimeoutException
import com.galbedex.rcsdk.common.payload.AKey
import com.galbedex.rcsdk.common.payload.GimbalAssemblyMode
import com.galbedex.rcsdk.common.payload.GimbalAttitud
import com.galbedex.rcsdk.common.payload.GimbalAttitudListener
import com.galbedex.rcsdk.common.payload.GimbalCalibration
import com.galbedex.rcsdk.common.payload.GimbalControlMode
import com.galbedex.rcsdk.common.payload.GimbalFineTuning
import com.galbedex.rcsdk.utils.AsyncRequestHandler
import com.galbedex.rcsdk.core.BytesUtil
import com.galbedex.rcsdk.core.CallbackDispatcher
import com.galbedex.rcsdk.core.ConfigStore
import com.galbedex.rcsdk.core.LogConfig
import com.galbedex.rcsdk.parser.AtResponseParser
import com.galbedex.rcsdk.log.Logger
import java.util.concurrent.CopyOnWriteArrayList

abstract class GalbedexGimbalControlCore {
    /**
     * Gates printLog only, which is used on the AT query path; the LogConfig calls in the control
     * methods log whatever its value.
     */
    var isDebug = false

    /**
     * Holds pending AT queries and matches incoming response strings to them; sendCmdData adds
     * requests and receiveData feeds responses.
     */
    private val asyncRequestHandler = AsyncRequestHandler<String>()
    /**
     * Non-null results of its parse are treated as AT response text and handed to
     * asyncRequestHandler.
     */
    private val atParseHelper = AtResponseParser()
    /**
     * Copy-on-write, so listeners can be added or removed while receiveData iterates without a
     * ConcurrentModificationException.
     */
    private val gimbalAttitudListener = CopyOnWriteArrayList<GimbalAttitudListener>()
    /**
     * Reused across receiveData calls and fed one character at a time.
     */
    private val topParser = TopParser()

    abstract fun isConnected(): Boolean
    abstract fun writeData(data: String)

    fun akey(aKey: AKey) {
        // Each key maps to a fixed command that is written at once, with no connection check and
        // no reply awaited.
        val cmd = when (aKey) {
            AKey.TOP -> "#TPUG2wPTZ01"
            AKey.DOWN -> "#TPUG2wPTZ02"
            AKey.LEFT -> "#TPUG2wPTZ03"
            AKey.RIGHT -> "#TPUG2wPTZ04"
            AKey.MID -> "#TPUG2wPTZ05"
            else -> ""
        }

        // Unlike AT queries, control frames get the checksum but no CRLF terminator.
        val pitch = genSendControlCmd(cmd)
        writeData(pitch)
        LogConfig.getInstance().log("akey-$aKey:$pitch")
    }

    /**
     * Like akey, each mode selects a fixed frame that is written without waiting for a reply.
     */
    fun setGimbalControlMode(mode: GimbalControlMode) {
        val cmd = when (mode) {
            GimbalControlMode.FOLLOW -> "#TPUG2wPTZ06"
            GimbalControlMode.LOCK_HEAD -> "#TPUG2wPTZ07"
            GimbalControlMode.FOLLOW_SWITCH -> "#TPUG2wPTZ08"
            else -> ""
        }

        val send = genSendControlCmd(cmd)
        writeData(send)
    }

    fun setGimbalAssemblyMode(mode: GimbalAssemblyMode) {
        val cmd = when (mode) {
            GimbalAssemblyMode.HOISTING -> "#TPUG2wPTZ0A"
            GimbalAssemblyMode.INVERSION -> "#TPUG2wPTZ0B"
            else -> ""
        }

        val send = genSendControlCmd(cmd)
        writeData(send)
    }

    fun setGimbalCalibration(calibration: GimbalCalibration) {
        val cmd = when (calibration) {
            GimbalCalibration.H_CALIBRATION -> "#TPUG2wPTZ0C"
            GimbalCalibration.V_CALIBRATION -> "#TPUG2wPTZ0D"
            else -> ""
        }

        val send = genSendControlCmd(cmd)
        writeData(send)
    }

    fun setGimbalFineTuning(fineTuning: GimbalFineTuning) {
        val cmd = when (fineTuning) {
            GimbalFineTuning.X_ADD -> "#TPUG2wPTZ0E"
            GimbalFineTuning.X_SUBTRACT -> "#TPUG2wPTZ0F"
            GimbalFineTuning.Y_ADD -> "#TPUG2wPTZ10"
            GimbalFineTuning.Y_SUBTRACT -> "#TPUG2wPTZ11"
            GimbalFineTuning.Z_ADD -> "#TPUG2wPTZ12"
            GimbalFineTuning.Z_SUBTRACT -> "#TPUG2wPTZ13"
            GimbalFineTuning.CLEAR -> "#TPUG2wPTZ14"
            else -> ""
        }

        val send = genSendControlCmd(cmd)
        writeData(send)
    }

    fun addGimbalAttitudListener(listener: GimbalAttitudListener) {
        // A listener that is already registered is ignored, so each listener is notified once per
        // decoded frame.
        if (gimbalAttitudListener.contains(listener)) {
            return
        }

        gimbalAttitudListener.add(listener)
    }

    fun removeGimbalAttitudListener(listener: GimbalAttitudListener) {
        gimbalAttitudListener.remove(listener)
    }

    fun controlPitch(speed: Float) {
        val config = ConfigStore.instance
        // Speed is divided by the configured step and truncated toward zero, then clamped; the
        // lower bound is applied last, so it wins if minSpeed exceeds maxSpeed. With a step of 10,
        // 25.9 gives 2 and -25.9 gives -2.
        val pitch = (speed / config.speedStep()).toInt()
            .coerceAtMost(config.maxSpeed()).coerceAtLeast(config.minSpeed())

        // Only the low 8 bits are encoded, as two's complement, so -2 is sent as the byte 0xFE.
        val pitchSpeed = BytesUtil.byteToHex(pitch.toByte())

        val cmd = "#TPUG2wGSP$pitchSpeed"
        val send = genSendControlCmd(cmd)
        writeData(send)

        LogConfig.getInstance().log("controlPitch-$speed:$send")
    }

    /**
     * Same scaling and clamping as controlPitch, under a different command prefix.
     */
    fun controlYaw(speed: Float) {
        val config = ConfigStore.instance
        val yaw = (speed / config.speedStep()).toInt()
            .coerceAtMost(config.maxSpeed()).coerceAtLeast(config.minSpeed())

        val yawSpeed = BytesUtil.byteToHex(yaw.toByte())
        val cmd = "#TPUG2wGSY$yawSpeed"
        val send = genSendControlCmd(cmd)
        writeData(send)

        LogConfig.getInstance().log("controlYaw-$speed:$send")
    }

    fun controlYawPitch(yaw: Float, pitch: Float) {
        val config = ConfigStore.instance
        val yawCmd = (yaw / config.speedStep()).toInt()
            .coerceAtMost(config.maxSpeed()).coerceAtLeast(config.minSpeed())
        val yawSpeed = BytesUtil.byteToHex(yawCmd.toByte())

        val pitchCmd = (pitch / config.speedStep()).toInt()
            .coerceAtMost(config.maxSpeed()).coerceAtLeast(config.minSpeed())
        val pitchSpeed = BytesUtil.byteToHex(pitchCmd.toByte())
        // Yaw's hex comes first, then pitch's, each scaled as in controlPitch.
        val cmd = "#TPUG4wGSM$yawSpeed$pitchSpeed"
        val send = genSendControlCmd(cmd)
        writeData(send)

        LogConfig.getInstance().log("controlYawPitch-y=$yaw,p=$pitch:$send")
    }

    fun gotoYaw(angle: Float) {
        // The angle is scaled to hundredths and truncated, then clamped to ±9000: 12.345 becomes
        // 1234 and 120 becomes 9000.
        val value = (angle * 100).toInt()
        val angleHex = if (value in -9000..9000) {
            BytesUtil.shortToHex(value.toShort())
        } else if (value > 9000) {
            BytesUtil.shortToHex((9000).toShort())
        } else if (value < -9000) {
            BytesUtil.shortToHex((-9000).toShort())
        } else {
            BytesUtil.shortToHex(0.toShort())
        }

        // The frame is the prefix, the 16-bit angle in hex, then a fixed 10.
        val cmd = "#TPUG6wGAY$angleHex" + "10"
        val send = genSendControlCmd(cmd)
        writeData(send)

        LogConfig.getInstance().log("gotoYaw-$angle:$send")
    }

    /**
     * Same scaling, clamping and framing as gotoYaw; only the command prefix differs.
     */
    fun gotoPitch(angle: Float) {
        val value = (angle * 100).toInt()
        val angleHex = if (value in -9000..9000) {
            BytesUtil.shortToHex(value.toShort())
        } else if (value > 9000) {
            BytesUtil.shortToHex((9000).toShort())
        } else if (value < -9000) {
            BytesUtil.shortToHex((-9000).toShort())
        } else {
            BytesUtil.shortToHex(0.toShort())
        }

        val cmd = "#TPUG6wGAP$angleHex" + "10"
        val send = genSendControlCmd(cmd)
        writeData(send)

        LogConfig.getInstance().log("gotoPitch-$angle:$send")
    }

    /**
     * Same scaling, clamping and framing as gotoYaw; only the command prefix differs.
     */
    fun gotoRoll(angle: Float) {
        val value = (angle * 100).toInt()
        val angleHex = if (value in -9000..9000) {
            BytesUtil.shortToHex(value.toShort())
        } else if (value > 9000) {
            BytesUtil.shortToHex((9000).toShort())
        } else if (value < -9000) {
            BytesUtil.shortToHex((-9000).toShort())
        } else {
            BytesUtil.shortToHex(0.toShort())
        }

        val cmd = "#TPUG6wGAR$angleHex" + "10"
        val send = genSendControlCmd(cmd)
        writeData(send)

        LogConfig.getInstance().log("gotoRoll-$angle:$send")
    }

    fun gotoYawPitch(yaw: Float, pitch: Float) {
        var value = (yaw * 100).toInt()
        val y = if (value in -9000..9000) {
            BytesUtil.shortToHex(value.toShort())
        } else if (value > 9000) {
            BytesUtil.shortToHex((9000).toShort())
        } else if (value < -9000) {
            BytesUtil.shortToHex((-9000).toShort())
        } else {
            BytesUtil.shortToHex(0.toShort())
        }

        // value is reused, so pitch is scaled only after the yaw hex y has been built.
        value = (pitch * 100).toInt()
        val p = if (value in -9000..9000) {
            BytesUtil.shortToHex(value.toShort())
        } else if (value > 9000) {
            BytesUtil.shortToHex((9000).toShort())
        } else if (value < -9000) {
            BytesUtil.shortToHex((-9000).toShort())
        } else {
            BytesUtil.shortToHex(0.toShort())
        }

        // Each angle is followed by its own fixed 10.
        val cmd = "#TPUGCwGAM$y" + "10" + "$p" + "10"
        val send = genSendControlCmd(cmd)
        writeData(send)

        LogConfig.getInstance().log("gotoYawPitch-y=$yaw,p=$pitch:$send")
    }

    fun setPushAttitudeEnable(rate: Int) {
        // rate is cut to its low byte, so 256 sends the same value as 0.
        val attitudPush = BytesUtil.byteToHex(rate.toByte())
        val cmd = genSendControlCmd("#TPUG2wGAA${attitudPush ?: "00"}")
        writeData(cmd)
    }

    fun receiveData(data: ByteArray) {
        // Every chunk reaches the AT parser first, so pending queries can complete even when no
        // attitude listener is registered.
        val result = atParseHelper.parse(data)
        if (null != result) {
            val res = String(result)
            asyncRequestHandler.onReceive(res)
        }

        // With no listeners, topParser sees none of this chunk.
        if (gimbalAttitudListener.isEmpty()) {
            return
        }

        // Decoded with the platform default charset.
        val dataStr = String(data)
        for (char in dataStr) {
            // Null results are skipped; each non-null result is handled as one pushed frame.
            val res = topParser.parseChar(char) ?: continue
            // An empty result means the frame was null or too short to slice.
            val content = getTopResultArgument(res, "GAC")
            if (TextUtils.isEmpty(content)) continue

            // Each axis is four hex characters read as a signed 16-bit value in hundredths, in the
            // order yaw, pitch, roll: if bytesToInt gives 0xFF38 (65336), toShort makes it -200,
            // which yields -2.0.
            val yaw = BytesUtil.bytesToInt(
                BytesUtil.hexToBytes(
                    content!!.substring(0, 4)
                )
            ).toShort() / 100f

            val pitch = BytesUtil.bytesToInt(
                BytesUtil.hexToBytes(
                    content.substring(4, 8)
                )
            ).toShort() / 100f

            val roll = BytesUtil.bytesToInt(
                BytesUtil.hexToBytes(
                    content.substring(8, 12)
                )
            ).toShort() / 100f

            val attitud = GimbalAttitud(yaw, pitch, roll)
            // Exceptions from a listener are swallowed, so the other listeners still receive this
            // attitude.
            for (listener in gimbalAttitudListener) {
                try {
                    listener.onGimbalAttitud(attitud)
                } catch (e: Exception) {
                }
            }
        }
    }

    fun getModel(callBack: CompletionCallbackWith<String>) {
        // Sends the same query as getVersion; ModelInfoCallback then extracts the -h token
        // instead.
        sendCmdData(
            "AT+VER -?",
            ModelInfoCallback(callBack, this)
        )
    }

    fun getVersion(callBack: CompletionCallbackWith<String>) {
        sendCmdData(
            "AT+VER -?",
            object : CompletionCallbackWith<String> {
                override fun onSuccess(result: String) {
                    try {
                        // The -v token holds tenths: -v23 gives 23, formatted as 2.3. Locale.US
                        // keeps the separator a dot. A missing or non-numeric token makes toInt
                        // throw, which is reported as DataAbortException.
                        val version =
                            "%.1f".format(
                                java.util.Locale.US,
                                (getResultArgument(
                                    result,
                                    "-v"
                                ) ?: "").toInt().div(10.0f)
                            )
                        callBack.onSuccess(version)
                    } catch (e: Exception) {
                        callBack.onFailure(DataAbortException())
                    }
                }

                override fun onFailure(e: SkyException) {
                    callBack.onFailure(e)
                }
            }
        )
    }

    fun release() {
        // Only the query handler is released; listeners and both parsers keep their state.
        asyncRequestHandler.release()
    }

    private fun sendCmdData(send: String, callBack: CompletionCallbackWith<String>?) {
        // When disconnected, the failure is posted, and nothing is queued or written.
        if (!isConnected()) {
            callOnFailure(callBack, DisconnectException())
            return
        }

        asyncRequestHandler.addRequest(
            AsyncRequestHandler.Request(
                 "0",
                 {
                     printLog("发送数据:$send")
                     // This runs when the handler dispatches the request, not at queue time; AT
                     // commands get a CRLF terminator.
                     writeData("$send\r\n")
                 },
                 AtPrefixFilter(),
                 callback = object : AsyncRequestHandler.ResponseCallback<String> {
                     override fun onResponse(
                         request: AsyncRequestHandler.Request<String>,
                         data: String
                     ) {
                         printLog("接收指令数据:$data")
                         // A reply containing AT+OK in any case succeeds with its full text; any
                         // other reply that passed the filter becomes an ErrorException wrapping
                         // that text.
                         if (data.contains("AT+OK", true)) {
                             callOnSuccess(callBack, data)
                         } else {
                             callOnFailure(callBack, ErrorException(Exception(data)))
                         }
                     }

                     override fun onResponseTimeout(request: AsyncRequestHandler.Request<String>) {
                         // Fires when the handler gets no matching reply in time.
                         callOnFailure(callBack, TimeoutException())
                     }
                 }
             )
         )

    }

    private fun printLog(log: String) {
        if (isDebug) {
            Logger.getInstance().log(log)
        }
    }

    private fun <T> callOnSuccess(callBack: CompletionCallbackWith<T>?, result: T) {
        // All three helpers post through CallbackDispatcher, so results reach callers through the
        // dispatcher rather than straight from onResponse.
        CallbackDispatcher.instance.post { callBack?.onSuccess(result) }
    }

    private fun callOnFailure(callBack: CompletionCallbackWith<*>?, error: SkyException) {
        CallbackDispatcher.instance.post { callBack?.onFailure(error) }
    }

    private fun callOnResult(callback: CompletionCallback?, e: SkyException) {
        CallbackDispatcher.instance.post { callback?.onResult(e) }
    }

    private class AtPrefixFilter : AsyncRequestHandler.ResponseFilter<String> {
        /**
         * Only strings containing AT+ (case-insensitive) are accepted as replies to a pending
         * query.
         */
        override fun onHandle(data: String): Boolean {
            return data.contains("AT+", true)
        }
    }

    // Appends the low byte of the sum of the command's UTF-8 bytes, as hex, as a checksum
    private fun genSendControlCmd(send: String): String {
        // The sum lives in a 16-bit Char and wraps at 65536, but only its low byte is kept. Bytes
        // are signed, so non-ASCII bytes add as negatives, yet the low byte still equals the
        // unsigned sum's. For "AB", 0x41 + 0x42 = 0x83.
        var sum: Char = 0.toChar()

        for (byte in send.toByteArray(Charsets.UTF_8)) {
            sum = (sum.code + byte).toChar()
        }

        sum = sum.code.toByte().toChar()
        val check = BytesUtil.byteToHex(sum.code.toByte())!!

        return send + check
    }

    private class ModelInfoCallback(
        private val callBack: CompletionCallbackWith<String>,
        private val core: GalbedexGimbalControlCore,
    ) : CompletionCallbackWith<String> {

        override fun onSuccess(result: String) {
            callBack.onSuccess(core.getResultArgument(result, "-h") ?: "")
        }

        override fun onFailure(e: SkyException) {
            callBack.onFailure(e)
        }

    }

    /**
     * Splits on single spaces and returns the first token that contains the flag,
     * case-insensitively, with every occurrence of the flag removed. For "AT+OK -h12 -v23" and
     * "-v" it returns 23; it returns null when no token matches.
     */
    private fun getResultArgument(string: String, flag: String): String? {
        val cmds = string.trim().split(" ")
        for (cmd in cmds) {
            if (cmd.contains(flag, true)) {
                return cmd.replace(flag, "", true).trim()
            }
        }
        return null
    }

    // Drops the first 7 and the last 2 characters of a pushed frame, then the flag
    private fun getTopResultArgument(string: String?, flag: String): String? {
        // Null input gives an empty string, as does any exception from slicing a too-short frame,
        // so callers need only an emptiness check.
        if (null == string) return ""
        return try {
            val cmd =
                string.trim().replace("\r", "").replace("\n", "")
                    .substring(7, string.length - 2)
            cmd.replace(flag, "")
        } catch (e: Exception) {
            ""
        }
    }

}
