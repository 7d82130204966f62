/*
 * Binds one button index to the action to run and the mode that decides when it fires.
 */
package com.galbedex.rcsdk.common.button

data class ButtonConfig(
    /**
     * 摇杆赋值定义
     */
    val button : Int,
    /**
     * 摇杆处理事件
     */
    val action : ButtonAction,
    /**
     * 摇杆工作模式
     */
    val handleButtonMode: HandleButtonMode
)
