package com.galbedex.rcsdk.common.remotecontroller

/**
 * Value is the wire code; from ABSOLUTE on each step adds 5%, so percent = (value - 1) * 5, e.g.
 * 21 gives 100%.
 */
enum class RollerModeValue(val value: Int) { //滚轮模式
    UNKNOWN(-1),
    ABSOLUTE(0), //绝对值模式
    INCREMENTAL_0(1), //增量模式 0%
    INCREMENTAL_5(2), //增量模式 5%
    INCREMENTAL_10(3), //增量模式 10%
    INCREMENTAL_15(4), //增量模式 15%
    INCREMENTAL_20(5), //增量模式 20%
    INCREMENTAL_25(6), //增量模式 25%
    INCREMENTAL_30(7), //增量模式 30%
    INCREMENTAL_35(8), //增量模式 35%
    INCREMENTAL_40(9), //增量模式 40%
    INCREMENTAL_45(10), //增量模式 45%
    INCREMENTAL_50(11), //增量模式 50%
    INCREMENTAL_55(12), //增量模式 55%
    INCREMENTAL_60(13), //增量模式 60%
    INCREMENTAL_65(14), //增量模式 65%
    INCREMENTAL_70(15), //增量模式 70%
    INCREMENTAL_75(16), //增量模式 75%
    INCREMENTAL_80(17), //增量模式 80%
    INCREMENTAL_85(18), //增量模式 85%
    INCREMENTAL_90(19), //增量模式 90%
    INCREMENTAL_95(20), //增量模式 95%
    INCREMENTAL_100(21); //增量模式 100%

    companion object {
        /**
         * Any code without a matching entry, such as 22 or -5, maps to UNKNOWN instead of
         * throwing.
         */
        fun valueOf(value: Int): RollerModeValue {
            for (item in values()) {
                if (item.value == value) {
                    return item
                }
            }
            return UNKNOWN
        }
    }
}
