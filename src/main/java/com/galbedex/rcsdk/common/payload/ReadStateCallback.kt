/*
 * Accepts a byte-array reply but acts on neither outcome. Both methods have empty bodies, so the
 * payload and any SkyException are discarded.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

internal class ReadStateCallback : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {

    }

    override fun onFailure(e: SkyException?) {

    }
}
