/*
 * Turns a byte-array reply into a plain result: failures pass through as they are, a null reply
 * becomes DataAbortException, and any non-null reply is reported as success through
 * onResult(null). When callback is null every outcome is silently dropped.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class RebootCallback(private val callback: CompletionCallback?): CompletionCallbackWith<ByteArray> {

    override fun onFailure(error: SkyException) {
        callback?.onResult(error)
    }

    override fun onSuccess(t: ByteArray?) {
        if (t == null) {
            callback?.onResult(DataAbortException())
            return
        }
        callback?.onResult(null)
    }
}
