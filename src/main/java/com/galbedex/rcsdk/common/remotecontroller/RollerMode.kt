/*
 * Holds the modes of two rollers; each starts as ABSOLUTE, which carries code 0 in
 * RollerModeValue.
 */
package com.galbedex.rcsdk.common.remotecontroller

class RollerMode {
    var roller1: RollerModeValue = RollerModeValue.ABSOLUTE
    var roller2: RollerModeValue = RollerModeValue.ABSOLUTE

    override fun toString(): String {
        return "RollerMode(roller1=$roller1, roller2=$roller2)"
    }
}
