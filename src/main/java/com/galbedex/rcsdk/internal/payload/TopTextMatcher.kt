package com.galbedex.rcsdk.internal.payload

import android.text.TextUtils
import com.galbedex.rcsdk.utils.AsyncRequestHandler

class TopTextMatcher(private val target: String?) :
    AsyncRequestHandler.ResponseFilter<String> {

    // Accepts "#TP" replies that contain the target text, or error replies ("ERE!!")
    override fun onHandle(data: String): Boolean {
        // With no target, any reply containing "#TP" matches; all checks ignore case.
        return if (TextUtils.isEmpty(target)) {
            data.contains("#TP", true)
        } else {
            (data.contains("#TP", true) && data.contains(target!!, true))
                    || data.contains("#TP", true) && data.contains("ERE!!", true)
        }
    }
}
