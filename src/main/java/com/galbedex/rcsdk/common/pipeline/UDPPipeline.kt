/*
 * Wraps a UDP socket bound to bindPort and aimed at remoteIp and remotePort as a Pipeline. The key
 * from UDPPipelineRegistry.create also carries two filter flags, which by default filter on the
 * remote IP but not the remote port. Status checks and writes go through that key, and callbacks
 * are relayed to onCommListener.
 */
package com.galbedex.rcsdk.common.pipeline

import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.transport.UDPPipelineRegistry
import com.galbedex.rcsdk.transport.UdpKey

class UDPPipeline(bindPort: Int, remoteIp: String, remotePort: Int,
                  filterOutRemoteIP: Boolean = true, filterOutRemotePort: Boolean = false) : Pipeline() , CommListener{

    /**
     * The JvmName annotation gives Java callers getUDPKey as the accessor for this key.
     */
    @get:JvmName("getUDPKey")
    val udpKey: UdpKey = UDPPipelineRegistry.create(bindPort,remoteIp, remotePort, filterOutRemoteIP, filterOutRemotePort );

    override val pipelineType: PipelineType
        get() = PipelineType.UDP

    override fun isConnected(): Boolean = UDPPipelineRegistry.isConnected(udpKey);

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
        UDPPipelineRegistry.write(udpKey, data)
    }
}
