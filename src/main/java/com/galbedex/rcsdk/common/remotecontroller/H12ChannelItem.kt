/*
 * Extends the channel record with one extra integer, ooc, which defaults to 0 and is printed last.
 */
package com.galbedex.rcsdk.common.remotecontroller

class H12ChannelItem : ChannelItem() {
    var ooc: Int = 0

    override fun toString(): String {
        return "H12ChannelItem(index=$index, mapping=$mapping, min=$min, middle=$middle, max=$max, reverse=$reverse, ooc=$ooc)"
    }
}
