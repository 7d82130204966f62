/*
 * Wraps a USB serial device, given by name and baud rate, as a Pipeline keyed by
 * USBSerialPipelineRegistry. Status checks and writes use that key, and callbacks reach
 * onCommListener, except that a null read is dropped here.
 */
package com.galbedex.rcsdk.common.pipeline

import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.transport.USBSerialPipelineRegistry
import com.galbedex.rcsdk.transport.UsbSerialPortKey

class USBSerialPortPipeline (deviceName :String, baudrate : Int) : Pipeline() , CommListener{
     /**
      * Java callers see getUSBSerialPortKey, and the private setter keeps the key fixed to the one
      * made at construction.
      */
     @get:JvmName("getUSBSerialPortKey")
     var usbSerialPortKey: UsbSerialPortKey = USBSerialPipelineRegistry.create( deviceName, baudrate)
        private set

    override val pipelineType: PipelineType
        get() = PipelineType.USBSerialPort

    override fun isConnected(): Boolean =USBSerialPipelineRegistry.isConnected(usbSerialPortKey)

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
          // Returning early on null means onCommListener only ever receives non-null arrays from
          // this pipeline, unlike the other pipelines, which pass null through.
          if(data == null){
              return
          }
        onCommListener?.onReadData(data)
    }

    override fun writeData(data: ByteArray) {
        USBSerialPipelineRegistry.write(usbSerialPortKey, data)
    }
}
