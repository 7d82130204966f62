/*
 * Turns a byte-array reply into a plain CompletionCallback result, where a null error means
 * success and a non-null one is the failure. Errors from the sending side are forwarded as they
 * are.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class CloseTTDataCallback(val callback: CompletionCallback?)
    : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        // A null payload counts as aborted. Any non-null array, even an empty one, is success, and
        // its contents are never inspected.
        if (result == null) {
            callback?.onResult(DataAbortException())
            return
        }
        callback?.onResult(null)
    }

    override fun onFailure(e: SkyException?) {
        callback?.onResult(e)
    }
}
