/*
 * Pairs a coach mode value with a coach switch state, both UNKNOWN until set.
 */
package com.galbedex.rcsdk.common.remotecontroller

class CoachMode {
    var coachModeValue: CoachModeValue = CoachModeValue.UNKNOWN
    var coachSwitch: CoachSwitch = CoachSwitch.UNKNOWN

    override fun toString(): String {
        return "CoachMode(coachModeValue=$coachModeValue, coachSwitch=$coachSwitch)"
    }
}
