/*
 * Mutable per-channel record with mapping, min/middle/max range and a reverse flag; open so
 * subclasses can add fields.
 */
package com.galbedex.rcsdk.common.remotecontroller

open class ChannelItem {
    /**
     * -1 marks an unassigned position; ChannelSettings sets 1-based values.
     */
    var index: Int = -1
    var mapping: Int = 0

    var min = 0
    var middle = 0
    var max = 0
    var reverse = false

    override fun toString(): String {
        return "ChannelItem(index=$index, mapping=$mapping, min=$min, middle=$middle, max=$max, reverse=$reverse)"
    }
}
