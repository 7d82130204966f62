/*
 * Pairs a ChanDir with a channel index, and toString prints both fields.
 */
package com.galbedex.rcsdk.common.airlink

class ChanValue(var chanDir: ChanDir, var chanIndex: Int) {
    override fun toString(): String {
        return "ChanValue(chanDir=$chanDir, chanIndex=$chanIndex)"
    }
}
