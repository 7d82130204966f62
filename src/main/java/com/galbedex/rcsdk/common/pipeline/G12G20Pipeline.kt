/*
 * Wraps a G12G20 link as a Pipeline. The constructor gets a key from G12G20KeyFactory for the
 * given slot and port, and connection checks and writes go to the factory with that key. The four
 * CommListener callbacks are relayed unchanged to onCommListener and are skipped when it is null.
 */
package com.galbedex.rcsdk.common.pipeline

import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.transport.G12G20KeyFactory
import com.galbedex.rcsdk.transport.G12G20Key

class G12G20Pipeline(slot: Int, port: Int) : Pipeline() , CommListener{
    /**
     * Made once per instance, and every later factory call reuses this same key.
     */
    val g12G20Key: G12G20Key = G12G20KeyFactory.create(slot, port);
    override val pipelineType: PipelineType
        get() = PipelineType.G12G20

    override fun isConnected(): Boolean =G12G20KeyFactory.isConnected(g12G20Key)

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
         G12G20KeyFactory.write(g12G20Key, data);
    }
}
