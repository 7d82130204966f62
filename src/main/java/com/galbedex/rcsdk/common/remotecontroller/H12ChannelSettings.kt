/*
 * Holds twelve H12 channel records, numbered 1 to 12 from array slots 0 to 11.
 */
package com.galbedex.rcsdk.common.remotecontroller

class H12ChannelSettings {
    val channels = Array(12) { H12ChannelItem().apply { index = it + 1 } }

    override fun toString(): String {
        return "${channels.contentToString()}"
    }
}
