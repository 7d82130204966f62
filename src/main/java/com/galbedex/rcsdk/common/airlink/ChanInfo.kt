/*
 * Channel settings with freq and power arrays; toString prints the array contents rather than the
 * array identities.
 */
package com.galbedex.rcsdk.common.airlink

class ChanInfo(var chanNum: Int, var autoMode: Boolean, var freq: LongArray, var power: IntArray) {
    override fun toString(): String {
        return "ChanInfo(chanNum=$chanNum, autoMode=$autoMode, freq=${freq.contentToString()}, power=${power.contentToString()})"
    }
}
