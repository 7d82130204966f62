/*
 * Wraps a TCP connection to serverIp and serverPort as a Pipeline. The two ping flags are passed
 * to TCPPipelineRegistry.create and are not kept by this class. The returned key routes
 * isConnected and writeData, and CommListener callbacks are relayed to onCommListener when one is
 * set.
 */
package com.galbedex.rcsdk.common.pipeline

import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.transport.TCPPipelineRegistry
import com.galbedex.rcsdk.transport.TcpKey

class TCPPipeline(serverIp: String, serverPort: Int, ping: Boolean, connectInAfterPing: Boolean) : Pipeline() , CommListener{
     /**
      * The JvmName annotation makes Java callers see getTCPKey in place of the default getter
      * name.
      */
     @get:JvmName("getTCPKey")
     val tcpKey: TcpKey = TCPPipelineRegistry.create(serverIp,serverPort,ping, connectInAfterPing);
    override val pipelineType: PipelineType
        get() = PipelineType.TCP

    override fun isConnected(): Boolean =TCPPipelineRegistry.isConnected(tcpKey);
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
        TCPPipelineRegistry.write(tcpKey, data)
    }
}
