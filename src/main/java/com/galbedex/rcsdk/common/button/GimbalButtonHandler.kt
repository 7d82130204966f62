/*
 * Turns gimbal button actions into calls to abstract yaw, pitch and preset-position hooks that a
 * subclass implements. onHandleButton dispatches on the action: discrete actions call their hook
 * at once, stick actions go through controlPTZ to get a signed speed, and the two- and
 * three-position switch actions compare oldValue with newValue so a hook fires only when the
 * switch enters a new zone. Speed is either the fixed uniformSpeed or, in variable mode, the
 * channel offset scaled and clamped between minSpeed and maxSpeed, and in both cases it is
 * multiplied by speedScale. The callback gets null after each hook call and is not called when
 * nothing fires.
 */
package com.galbedex.rcsdk.common.button

import com.galbedex.rcsdk.common.GimbalMoveMode
import com.galbedex.rcsdk.common.callback.CompletionCallback
import kotlin.math.abs

/**
 * @Description 处理云台按键触发的事件
 *
 */
abstract class GimbalButtonHandler : ButtonHandler {
    /**
     * 默认最小速度
     */
    private val DEF_MIN_SPEED = 0.5F

    /**
     * 默认最大速度
     */
    private val DEF_MAX_SPEED = 63.5F

    /**
     * 均速模式速度
     */
    private val DEF_SPEED = 10F

    /**
     * 拨杆中心默认值
     */
    private val CENTER_VALUE = 1500

    /**
     * 拨杆3个位置的最大值
     */
    private val MAX_VALUE = 1950

    /**
     * 拨杆3个位置的最小值
     */
    private val MIN_VALUE = 1050

    /**
     * 最小控制速度
     */
    var minSpeed: Float = DEF_MIN_SPEED

    /**
     * 最大控制速度
     */
    var maxSpeed: Float = DEF_MAX_SPEED

    /**
     * 均速模式速度
     */
    var uniformSpeed: Float = DEF_SPEED

    /**
     * 云台速度控制模式：变速模式，均速模式
     */
    private var speedMode: GimbalMoveMode = GimbalMoveMode.UNIFORM_SPEED

    /**
     * 速度缩放倍数
     */
    var speedScale: Float = 1F

    /**
     * 设置云台速度控制模式
     * @param mode 变速模式或均速模式
     */
    fun setSpeedMode(mode: GimbalMoveMode) {
        // controlPTZ reads speedMode on every call, so a change applies to the next stick event.
        speedMode = mode
    }

    /**
     * 开始移动转头操作
     * @param speed 转头速度
     */
    abstract fun onControlYaw(speed: Float)

    /**
     * 开始移动俯仰操作
     * @param speed 俯仰速度
     */
    abstract fun onControlPitch(speed: Float)

    /**
     * 云台拨到第一挡
     */
    abstract fun onAkeyTop()

    /**
     * 云台拨到第二挡
     */
    abstract fun onAkeyMid()

    /**
     * 云台拨到第三挡
     */
    abstract fun onAkeyDown()

    /**
     * 控制云台水平和俯仰
     * @param xy 水平或俯仰操作方向：0-水平，1-俯仰
     * @param currChanValue 当前通道值
     * @param contrastChanValue 对比通道值
     * @param callback 执行结果回调
     * @param isReverse 按键是否反转
     */
    private fun controlPTZ(
        xy: Int,
        currChanValue: Int,
        contrastChanValue: Int,
        callback: CompletionCallback,
        isReverse: Boolean = false
    ) {
        //防抖动，值的差距没有超过2不发送
        if (abs(currChanValue - contrastChanValue) >= 2) {
            // Uniform mode ignores how far the stick is moved: only the sign of the difference
            // matters, so with defaults any push gives plus or minus 10 times speedScale.
            val speed: Float = if (speedMode.isUniformSpeedMode()) {
                if (currChanValue > contrastChanValue) uniformSpeed * speedScale else -uniformSpeed * speedScale
            } else {
                // The difference is divided by 450, the distance from centre 1500 to 1950, so full
                // deflection maps to the whole span: with defaults (1950-1500)/450*(63.5-0.5)
                // gives 63.
                val tempSpeed =
                    ((currChanValue - contrastChanValue) / 450f) * abs(maxSpeed - minSpeed)
                // The clamp compares magnitudes and restores the sign, e.g. a difference of 3
                // gives 3/450*63, about 0.42, which is below 0.5 and becomes 0.5.
                val trueSpeed = when {
                    abs(tempSpeed) < minSpeed -> {
                        if (currChanValue > contrastChanValue) minSpeed else -minSpeed
                    }

                    abs(tempSpeed) > maxSpeed -> {
                        if (currChanValue > contrastChanValue) maxSpeed else -maxSpeed
                    }

                    else -> {
                        tempSpeed
                    }
                }
                // speedScale is applied after clamping, so the final speed can lie outside
                // minSpeed..maxSpeed when the scale is not 1.
                speedScale * trueSpeed
            }
            // Only 0 means yaw; every other value of xy is treated as pitch.
            when (xy) {
                0 -> {
                    onControlYaw(if (isReverse) -speed else speed)
                    callback.onResult(null)
                }

                else -> {
                    onControlPitch(if (isReverse) -speed else speed)
                    callback.onResult(null)
                }
            }
        }
    }

    override fun onHandleButton(
        action: ButtonAction,
        oldValue: Int,
        newValue: Int,
        buttonValues: IntArray,
        callback: CompletionCallback
    ) {
        // Actions not listed here fall to the empty else branch and the callback is not invoked.
        when (action) {
            ButtonAction.GIMBAL_TOP -> {
                // 拨到云台的最上面的档
                onAkeyTop()
                callback.onResult(null)
            }

            ButtonAction.GIMBAL_MID -> {
                onAkeyMid()
                callback.onResult(null)
            }

            ButtonAction.GIMBAL_DOWN -> {
                onAkeyDown()
                callback.onResult(null)
            }

            ButtonAction.GIMBAL_PITCH -> {//控制俯仰
                // Speed follows how far the stick sits from centre 1500, so a steady off-centre
                // stick keeps giving the same speed.
                controlPTZ(1, newValue, CENTER_VALUE, callback)
            }

            ButtonAction.GIMBAL_YAW -> {//控制水平
                controlPTZ(0, newValue, CENTER_VALUE, callback)
            }

            ButtonAction.GIMBAL_PITCH_LOCK -> {//锁定俯仰
                // The lock variants measure against oldValue, so speed reflects only the change
                // since the last reading, and a stick held still, with a difference under 2, sends
                // nothing.
                controlPTZ(1, newValue, oldValue, callback)
            }

            ButtonAction.GIMBAL_YAW_LOCK -> {//锁定水平
                controlPTZ(0, newValue, oldValue, callback)
            }

            ButtonAction.GIMBAL_PITCH_REVERSE -> {//控制俯仰-反相
                controlPTZ(1, newValue, CENTER_VALUE, callback, true)
            }

            ButtonAction.GIMBAL_YAW_REVERSE -> {//控制水平-反相
                controlPTZ(0, newValue, CENTER_VALUE, callback, true)
            }

            ButtonAction.GIMBAL_DOWN_MID_TOP -> {//拨杆三个档
                // Integer division gives (1950-1050)/3 = 300, placing the zone limits at 1200 and
                // 1800.
                val offset = (MAX_VALUE - MIN_VALUE) / 3
                when {
                    // Each branch fires only on entering its zone: new 1100 with old 1250 calls
                    // onAkeyDown, while new 1100 with old 1150 does nothing.
                    newValue < CENTER_VALUE - offset -> {
                        if (oldValue >= CENTER_VALUE - offset) {
                            onAkeyDown()
                            callback.onResult(null)
                        }
                    }

                    newValue > CENTER_VALUE + offset -> {
                        if (oldValue <= CENTER_VALUE + offset) {
                            onAkeyTop()
                            callback.onResult(null)
                        }
                    }

                    else -> {
                        // The middle zone is 1200..1800 inclusive, and onAkeyMid fires only when
                        // the previous value lay outside it.
                        if ((oldValue > CENTER_VALUE + offset || oldValue < CENTER_VALUE - offset)) {
                            onAkeyMid()
                            callback.onResult(null)
                        }
                    }
                }
            }

            ButtonAction.GIMBAL_DOWN_MID -> {//拨杆两个档
                when {
                    // Values up to and including 1500 count as down, so new 1500 with old 1501
                    // calls onAkeyDown and new 1501 with old 1500 calls onAkeyMid.
                    newValue <= CENTER_VALUE -> {
                        if (oldValue > CENTER_VALUE) {
                            onAkeyDown()
                            callback.onResult(null)
                        }
                    }

                    else -> {
                        if (oldValue <= CENTER_VALUE) {
                            onAkeyMid()
                            callback.onResult(null)
                        }
                    }
                }
            }

            else -> {

            }
        }
    }
}
