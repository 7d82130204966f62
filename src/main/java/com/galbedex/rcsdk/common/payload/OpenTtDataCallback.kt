/*
 * Adapts a byte-array completion into a plain result callback: a failure is forwarded unchanged, a
 * null payload is reported as DataAbortException, and any non-null payload, even an empty one,
 * counts as success and is signalled by calling onResult with null.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class OpenTtDataCallback(private val callback: CompletionCallback?): CompletionCallbackWith<ByteArray> {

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
