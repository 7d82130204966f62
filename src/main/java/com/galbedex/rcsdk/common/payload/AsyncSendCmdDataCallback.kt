/*
 * Adapts an AsyncRequestHandler response to a byte-array CompletionCallbackWith. A reply is passed
 * on unchanged as success, and a timeout becomes a TimeoutException failure. With a null callBack,
 * both outcomes are dropped.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.TimeoutException
import com.galbedex.rcsdk.utils.AsyncRequestHandler

internal class AsyncSendCmdDataCallback(val callBack: CompletionCallbackWith<ByteArray>?)
    :AsyncRequestHandler.ResponseCallback<ByteArray>{

    /**
     * The request argument is not used; every timeout produces a fresh TimeoutException.
     */
    override fun onResponseTimeout(request: AsyncRequestHandler.Request<ByteArray>) {
        callBack?.onFailure(TimeoutException())
    }

    override fun onResponse(request: AsyncRequestHandler.Request<ByteArray>, data: ByteArray) {
        callBack?.onSuccess(data)
    }
}
