/*
 * Contract for one payload: its identity (index, type and connection id), a raw byte channel with
 * writeData outgoing and onReadData incoming, connect, disconnect and release lifecycle calls, and
 * replaceable slots for a comm listener and an interceptor.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.pipeline.Pipeline

interface IPayload {

    val payloadIndexType: PayloadIndexType

    val payloadType: PayloadType

    val connectId: String

    fun writeData(data: ByteArray)

    fun onReadData(data: ByteArray)

    fun onConnected()

    fun onDisconnect()

    fun release()

    fun getInternalPipeline(): Pipeline

    fun isConnected(): Boolean

    fun getCommListener(): CommListener?
    fun setCommListener(commListener: CommListener?)

    fun getPayloadInterceptor(): PayloadInterceptor?
    fun setPayloadInterceptor(interceptor: PayloadInterceptor?)
}
