/*
 * Wraps a serial device, given by path and baud rate, as a Pipeline keyed by a
 * SerialPortPipelineRegistry entry. Status queries and writes go to the registry with that key,
 * and the four CommListener callbacks are relayed to onCommListener. When LogConfig enables
 * logging, each callback and each write is first logged at debug level. Each log line is tagged
 * with the key and this object's hash code, so two instances with equal keys can be told apart.
 */
package com.galbedex.rcsdk.common.pipeline

import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.core.BytesUtil
import com.galbedex.rcsdk.core.LogConfig
import com.galbedex.rcsdk.log.Logger
import com.galbedex.rcsdk.transport.SerialPortKey
import com.galbedex.rcsdk.transport.SerialPortPipelineRegistry

class SerialPortPipeline(devPath: String, baudrate : Int): Pipeline() , CommListener{
     /**
      * Set only in the constructor, and the private setter keeps outside code from swapping it, so
      * status checks and writes always use the entry created here.
      */
     var serialPortKey: SerialPortKey =  SerialPortPipelineRegistry.create( devPath, baudrate)
        private set
    override val pipelineType: PipelineType
        get() = PipelineType.SerialPort

    override fun isConnected(): Boolean =SerialPortPipelineRegistry.isConnected(serialPortKey)

    override fun onConnectFail(e: SkyException?) {
        // The enabled check comes before the message is built, so string formatting and hex
        // conversion cost nothing while logging is off.
        if (LogConfig.instance.enabled) {
            Logger.instance.debug("SerialPortPipeline($serialPortKey,${hashCode()})连接失败:${e?.message}")
        }
         onCommListener?.onConnectFail(e)
    }

    override fun onConnectSuccess() {
        if (LogConfig.instance.enabled) {
            Logger.instance.debug("SerialPortPipeline($serialPortKey,${hashCode()})连接成功")
        }
         onCommListener?.onConnectSuccess()
    }

    override fun onDisconnect() {
        if (LogConfig.instance.enabled) {
            Logger.instance.debug("SerialPortPipeline($serialPortKey,${hashCode()})断开连接")
        }
         onCommListener?.onDisconnect()
    }

    override fun onReadData(data: ByteArray?) {
        if (LogConfig.instance.enabled) {
            Logger.instance.debug("SerialPortPipeline($serialPortKey,${hashCode()})收到数据:${BytesUtil.toHexString(data)}")
        }
         onCommListener?.onReadData(data)
    }

    override fun writeData(data: ByteArray) {
        if (LogConfig.instance.enabled) {
            // The bytes are logged before the registry write runs, so the entry is present even if
            // the write throws.
            Logger.instance.debug("SerialPortPipeline($serialPortKey,${hashCode()})发送数据:${BytesUtil.toHexString(data)}")
        }
         SerialPortPipelineRegistry.write(serialPortKey, data)
    }

}
