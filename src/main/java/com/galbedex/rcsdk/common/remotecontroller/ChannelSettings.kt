/*
 * Holds a fixed set of sixteen channel records.
 */
package com.galbedex.rcsdk.common.remotecontroller

class ChannelSettings {
    /**
     * Array slot 0 gets index 1, and slot 15 gets index 16.
     */
    val channels = Array(16) { ChannelItem().apply { index = it + 1 } }

    override fun toString(): String {
        return "${channels.contentToString()}"
    }
}
