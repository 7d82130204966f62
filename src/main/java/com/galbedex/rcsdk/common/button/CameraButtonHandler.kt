/*
 * Adapts the generic button callback to camera work. Each of the four camera actions is routed to
 * its own abstract hook. The hook receives the completion callback and has to invoke it for a
 * result to reach listeners.
 */
package com.galbedex.rcsdk.common.button

import com.galbedex.rcsdk.common.callback.CompletionCallback

abstract class CameraButtonHandler : ButtonHandler {
    /**
     * 处理摇杆事件
     * @param action 需要执行的事件
     * @param oldValue 上次摇杆值
     * @param newValue 当前摇杆值
     * @param callback 执行结果
     */
    override fun onHandleButton(
        action: ButtonAction,
        oldValue: Int,
        newValue: Int,
        buttonValues: IntArray,
        callback: CompletionCallback
    ) {
        // The hook runs on every call with a camera action, whatever the values. Any other action
        // is ignored and its callback is never invoked.
        when (action) {
            ButtonAction.CAMERA_TAKE_PICTURE -> {
                onTakePicture(callback)
            }
            ButtonAction.CAMERA_RECORDVIDEO -> {
                onRecordVideo(callback)
            }
            ButtonAction.CAMERA_START_RECORDVIDEO -> {
                onStartRecordVideo(callback)
            }
            ButtonAction.CAMERA_STOP_RECORDVIDEO -> {
                onStopRecordVideo(callback)
            }
            else -> {

            }
        }
    }

    abstract fun onTakePicture(callBack: CompletionCallback)

    abstract fun onRecordVideo(callBack: CompletionCallback)

    abstract fun onStartRecordVideo(callBack: CompletionCallback)

    abstract fun onStopRecordVideo(callBack: CompletionCallback)



}
