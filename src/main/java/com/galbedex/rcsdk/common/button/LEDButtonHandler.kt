/*
 * Maps the three LED button actions onto abstract hooks a subclass implements, calling the
 * matching hook and then reporting null to the callback; any other action is ignored and the
 * callback is not invoked.
 */
package com.galbedex.rcsdk.common.button

import com.galbedex.rcsdk.common.callback.CompletionCallback

/**
 * @Description 处理灯光按键触发的事件
 *
 */
abstract class LEDButtonHandler : ButtonHandler {

    /**
     * 开灯键被点击
     */
    abstract fun onLedOn()

    /**
     * 关灯键被点击
     */
    abstract fun onLedOff()

    /**
     * 切换开关闪烁键被点击
     */
    abstract fun onLedOnOrOff()

    override fun onHandleButton(
        action: ButtonAction,
        oldValue: Int,
        newValue: Int,
        buttonValues: IntArray,
        callback: CompletionCallback
    ) {
        when (action) {
            ButtonAction.LED_ON -> {
                onLedOn()
                callback.onResult(null)
            }

            ButtonAction.LED_OFF -> {
                onLedOff()
                callback.onResult(null)
            }

            // This class keeps no light state, so deciding whether to turn the light on or off is
            // left entirely to onLedOnOrOff.
            ButtonAction.LED_ON_OR_OFF -> {//如果灯的状态为开则关灯，反之开灯
                onLedOnOrOff()
                callback.onResult(null)
            }

            else -> {

            }
        }
    }
}
