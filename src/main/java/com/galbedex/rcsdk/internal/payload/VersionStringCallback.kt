/*
 * Normalises a version reply to dotted text: replies with a dot pass through, others are read as
 * three hex pairs.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.core.BytesUtil
import com.galbedex.rcsdk.log.Logger

internal class VersionStringCallback(
    private val callback: CompletionCallbackWith<String?>
) : CompletionCallbackWith<String?> {
    override fun onSuccess(value: String?) {
        if (value?.contains(".") == true) {
            callback.onSuccess(value)
        } else {
            // Three two-digit hex fields, e.g. "010203" -> "1.2.3"
            try {
                val aH = value?.substring(0, 2)
                val bH = value?.substring(2, 4)
                val cH = value?.substring(4, 6)
                val a = BytesUtil.parseHex(aH!!)
                val b = BytesUtil.parseHex(bH!!)
                val c = BytesUtil.parseHex(cH!!)
                // Characters past index 5 are ignored; e.g. "0A0B0C" gives "10.11.12".
                callback.onSuccess("$a.$b.$c")
            } catch (e: Exception) {
                // Null or short input, or a parse error, is logged and the original value,
                // possibly null, is still reported as success.
                Logger.getInstance().log(e)
                callback.onSuccess(value)
            }
        }
    }

    override fun onFailure(e: SkyException) {
        callback.onFailure(e)
    }
}
