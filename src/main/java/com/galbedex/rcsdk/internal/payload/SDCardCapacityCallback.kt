/*
 * Decodes a reply into total and free SD card capacity, with "NNNNN" meaning none.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.SDCardCapacity
import com.galbedex.rcsdk.core.BytesUtil

internal class SDCardCapacityCallback(
    private val callback: CompletionCallbackWith<SDCardCapacity>
) : CompletionCallbackWith<String> {
    override fun onSuccess(value: String) {
        // Case is ignored but the whole reply must match; it yields zero for both values.
        if (value.equals("NNNNN", ignoreCase = true)) {
            callback.onSuccess(SDCardCapacity(0, 0))
        } else {
            try {
                var freeSpaceGB = 0
                var totalSpaceGB = 0
                // Two five-digit hex numbers, one hex digit per character
                for (i in 0..4) {
                    // Characters 0 to 4 hold free space and 5 to 9 total, most significant first;
                    // e.g. "0001000020" gives free 16 and total 32.
                    freeSpaceGB = freeSpaceGB or ((BytesUtil.parseHex(
                        "${value[i]}"
                    ) and 255) shl ((4 - i) * 4))
                    totalSpaceGB = totalSpaceGB or ((BytesUtil.parseHex(
                        "${value[i + 5]}"
                    ) and 255) shl ((4 - i) * 4))
                }
                callback.onSuccess(SDCardCapacity(totalSpaceGB, freeSpaceGB))
            } catch (e: Exception) {
                // Text under ten characters or a failing parse lands here as code 502 with the
                // exception message.
                callback.onFailure(SkyException(502, e.message))
            }
        }
    }

    override fun onFailure(e: SkyException) {
        callback.onFailure(e)
    }
}
