/*
 * Gives each button action a fixed integer code and looks an action up by that code. Codes 1 to 19
 * are built-in gimbal, camera and LED actions, and 100 to 115 are custom slots.
 */
package com.galbedex.rcsdk.common.button

enum class ButtonAction(val value : Int) {
    GIMBAL_YAW(1),
    GIMBAL_PITCH(2),
    GIMBAL_YAW_LOCK(3),
    GIMBAL_PITCH_LOCK(4),
    GIMBAL_ROLL(5),
    GIMBAL_TOP(6),
    GIMBAL_MID(7),
    GIMBAL_DOWN(8),
    CAMERA_TAKE_PICTURE(9),
    CAMERA_RECORDVIDEO(10),
    CAMERA_START_RECORDVIDEO(11),
    CAMERA_STOP_RECORDVIDEO(12),
    LED_ON(13),
    LED_OFF(14),
    LED_ON_OR_OFF(15),
    GIMBAL_YAW_REVERSE(16),
    GIMBAL_PITCH_REVERSE(17),
    GIMBAL_DOWN_MID_TOP(18),
    GIMBAL_DOWN_MID(19),
    CUSTOM_0(100),
    CUSTOM_1(101),
    CUSTOM_2(102),
    CUSTOM_3(103),
    CUSTOM_4(104),
    CUSTOM_5(105),
    CUSTOM_6(106),
    CUSTOM_7(107),
    CUSTOM_8(108),
    CUSTOM_9(109),
    CUSTOM_10(110),
    CUSTOM_11(111),
    CUSTOM_12(112),
    CUSTOM_13(113),
    CUSTOM_14(114),
    CUSTOM_15(115);

    companion object {
        fun find(value : Int) : ButtonAction? {
            // Scans the constants in declaration order and returns the first with a matching code,
            // or null. For example, 105 gives CUSTOM_5, while any value from 20 to 99 matches
            // nothing.
            for(action in ButtonAction.values()) {
                if (action.value == value) {
                    return action
                }
            }
            return null
        }
    }
}
