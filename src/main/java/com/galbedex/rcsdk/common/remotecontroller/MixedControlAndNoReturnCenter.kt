/*
 * Two flags, one for ch1/ch2 mixed control and one for ch3 no-return-center; both default to
 * false.
 */
package com.galbedex.rcsdk.common.remotecontroller

class MixedControlAndNoReturnCenter(
    var ch1ch2MixedControl: Boolean = false,
    var ch3NoReturnCenter: Boolean = false
) {
    override fun toString(): String {
        return "MixedControlAndNoReturnCenter(ch1ch2MixedControl=$ch1ch2MixedControl, ch3NoReturnCenter=$ch3NoReturnCenter)"
    }
}
