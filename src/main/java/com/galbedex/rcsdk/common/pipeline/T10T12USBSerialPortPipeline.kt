/*
 * Wraps a USB serial device on the T10T12 path as a Pipeline. It uses a StreamType key from
 * T10T12USBSerialPipelineRegistry, built from the device name, baud rate and stream kind.
 * Connection checks and writes go through the registry with that key, and CommListener callbacks
 * pass straight to onCommListener when one is set.
 */
package com.galbedex.rcsdk.common.pipeline

import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.transport.StreamType
import com.galbedex.rcsdk.transport.T10T12USBSerialPipelineRegistry

/**
 * streamType is stored as a private property, but in this class it is read only when the key is
 * created.
 */
class T10T12USBSerialPortPipeline(deviceName : String, baudrate : Int,private val streamType: StreamType.StreamKind) : Pipeline() , CommListener{
    var t10T12USBSerialPortKey: StreamType =  T10T12USBSerialPipelineRegistry.create(deviceName, baudrate, streamType)
        private set
    override val pipelineType: PipelineType
        get() = PipelineType.T10T12USBSerialPort

    override fun isConnected(): Boolean = T10T12USBSerialPipelineRegistry.isConnected(t10T12USBSerialPortKey)

    override fun onConnectFail(e: SkyException?) {
        onCommListener?.onConnectFail(e)
    }

    override fun onConnectSuccess() {
        onCommListener?.onConnectSuccess()

    }

    override fun onDisconnect() {
        onCommListener?.onDisconnect()
    }

    override fun onReadData(data: ByteArray?) {
        onCommListener?.onReadData(data)
    }

    override fun writeData(data: ByteArray) {
         T10T12USBSerialPipelineRegistry.write(t10T12USBSerialPortKey, data)
    }
}
