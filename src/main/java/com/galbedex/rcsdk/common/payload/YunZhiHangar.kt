/*
 * Sends commands to a YunZhi payload over the base payload's link and matches replies to them.
 * Queries go through sendCmdData, which submits a request that writes the bytes, accepts a reply
 * whose first two bytes match the command's, and times out after 500 ms. onReadData feeds every
 * incoming frame to that same handler. Results reach callers only through CallbackDispatcher
 * posts, never inline.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.DisconnectException
import com.galbedex.rcsdk.common.error.ErrorException
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.error.TimeoutException
import com.galbedex.rcsdk.common.pipeline.Pipeline
import com.galbedex.rcsdk.utils.AsyncRequestHandler
import com.galbedex.rcsdk.core.BytesUtil
import com.galbedex.rcsdk.core.CallbackDispatcher
import com.galbedex.rcsdk.log.Logger

class YunZhiHangar(
    payloadIndexType: PayloadIndexType,
    pipeline: Pipeline,
    connectId: String
) : BasePayload(payloadIndexType, pipeline, connectId) {

    /**
     * sendCmdData submits to this instance and onReadData dispatches to it, so both must share it.
     */
    private val asyncRequestHandler = AsyncRequestHandler<ByteArray>()

    /**
     * These three helpers post to CallbackDispatcher and accept a null callback, in which case the
     * posted task does nothing.
     */
    private fun callOnFailure(callBack: CompletionCallbackWith<*>?, e1: SkyException) {
        CallbackDispatcher.instance.post { callBack?.onFailure(e1) }
    }

    private fun callOnResult(callback: CompletionCallback?, e1: SkyException?) {
        CallbackDispatcher.instance.post { callback?.onResult(e1) }
    }

    private fun <T> callOnSuccess(callBack: CompletionCallbackWith<T>?, t: T) {
        CallbackDispatcher.instance.post { callBack?.onSuccess(t) }
    }

    /**
     * Fails at once with DisconnectException when not connected, so nothing is queued. Otherwise
     * the write is done by the submitted request's runnable, not here.
     */
    private fun sendCmdData(sendData: ByteArray, callBack: CompletionCallbackWith<ByteArray>) {
        if (!isConnected) {
            callOnFailure(callBack, DisconnectException())
            return
        }
        asyncRequestHandler.submit(
            AsyncRequestHandler.Request(
                id = "0",
                runnable = {
                    Logger.getInstance().log("" + BytesUtil.hexFormatter.format(sendData))
                    writeData(sendData)
                },
                // A response belongs to this command when its first two bytes echo the command's
                filter = object : AsyncRequestHandler.ResponseFilter<ByteArray> {
                    override fun onHandle(data: ByteArray): Boolean {
                        return data[0] == sendData[0] && data[1] == sendData[1]
                    }
                },
                callback = object : AsyncRequestHandler.ResponseCallback<ByteArray> {
                    // Reached when no matching reply arrives within the 500 ms timeout set below.
                    override fun onResponseTimeout(request: AsyncRequestHandler.Request<ByteArray>) {
                        callOnFailure(callBack, TimeoutException())
                    }

                    override fun onResponse(request: AsyncRequestHandler.Request<ByteArray>, data: ByteArray) {
                        callOnSuccess(callBack, data)
                    }
                },
                timeout = 500L,
                id1 = "${sendData[0]},${sendData[1]}"
            )
        )
    }

    /**
     * Ignores the reply's content: any reply gives onResult(null), and a failure such as a timeout
     * or disconnect is passed to onResult as the error.
     */
    fun clearRainfall(callBack: CompletionCallback) {
        sendCmdData(byteArrayOf(), object : CompletionCallbackWith<ByteArray> {
            override fun onFailure(e1: SkyException) {
                callOnResult(callBack, e1)
            }

            override fun onSuccess(result: ByteArray?) {
                callOnResult(callBack, null)
            }
        })
    }

    override val payloadType: PayloadType
        get() = PayloadType.YUNZHI

    fun getRainfall(callBack: CompletionCallbackWith<Float>) {
        sendCmdData(byteArrayOf(), object : CompletionCallbackWith<ByteArray> {
            override fun onFailure(e1: SkyException) {
                callOnFailure(callBack, e1)
            }

            override fun onSuccess(result: ByteArray?) {
                // A null reply is reported as DataAbortException rather than decoded.
                result ?: run {
                    callOnFailure(callBack, DataAbortException())
                    return
                }
                try {
                    // Takes bytes 3 and 4, round-trips them through hexFormatter format and parse,
                    // then divides by 10, so a parsed 123 becomes 12.3. A reply shorter than five
                    // bytes throws and is reported as ErrorException.
                    val bytes = byteArrayOf(result[3], result[4])
                    val value = BytesUtil.hexFormatter.parse(BytesUtil.hexFormatter.format(bytes)!!).toFloat()
                    callOnSuccess(callBack, value / 10.0f)
                } catch (e1: Exception) {
                    callOnFailure(callBack, ErrorException(e1))
                }
            }
        })
    }

    /**
     * Handles failure, null and decoding exactly as getRainfall does, including the divide by 10.
     */
    fun getWindSpeed(callBack: CompletionCallbackWith<Float>) {
        sendCmdData(byteArrayOf(), object : CompletionCallbackWith<ByteArray> {
            override fun onFailure(e1: SkyException) {
                callOnFailure(callBack, e1)
            }

            override fun onSuccess(result: ByteArray?) {
                result ?: run {
                    callOnFailure(callBack, DataAbortException())
                    return
                }
                try {
                    val bytes = byteArrayOf(result[3], result[4])
                    val value = BytesUtil.hexFormatter.parse(BytesUtil.hexFormatter.format(bytes)!!).toFloat()
                    callOnSuccess(callBack, value / 10.0f)
                } catch (e1: Exception) {
                    callOnFailure(callBack, ErrorException(e1))
                }
            }
        })
    }

    /**
     * Logs each incoming frame and passes it to the same handler that sendCmdData submits requests
     * to.
     */
    override fun onReadData(data: ByteArray) {
        Logger.getInstance().log("" + BytesUtil.hexFormatter.format(data))
        asyncRequestHandler.dispatch(data)
    }

    /**
     * The platform commands call writeData directly, with no connection check, request tracking or
     * callback, so no reply or timeout is ever reported.
     */
    fun platformDecline() {
        writeData(byteArrayOf())
    }

    fun platformRise() {
        writeData(byteArrayOf())
    }

    fun platformStop() {
        writeData(byteArrayOf())
    }
}
