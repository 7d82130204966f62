/*
 * Decodes on-screen display flags from a camera reply, which must have at least 96 bytes after
 * camera.getValidData. Bytes 0 and 3 become the time and zoom enable flags of a new C20OSDMode.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

internal class GetOsdCallback(
    val callback: CompletionCallbackWith<C20OSDMode>,
    val camera: C20Camera
) : CompletionCallbackWith<ByteArray> {
    override fun onSuccess(result: ByteArray?) {
        if (result == null) {
            callback.onFailure(DataAbortException())
            return
        }
        val data = camera.getValidData(result)
        // This 96-byte minimum is stricter than the 46 or 47 bytes the image and encoding readers
        // require.
        if (data.size < 96) {
            callback.onFailure(DataAbortException())
            return
        }
        val mode = C20OSDMode()
        // A flag is true only when its byte equals exactly 1, so a value of 2 or 0xFF reads as
        // false.
        mode.timeEnable = (data[0].toInt() and 0xff) == 1
        mode.zoomEnable = (data[3].toInt() and 0xff) == 1
        callback.onSuccess(mode)
    }

    override fun onFailure(e: SkyException?) {
        callback.onFailure(e)
    }
}
