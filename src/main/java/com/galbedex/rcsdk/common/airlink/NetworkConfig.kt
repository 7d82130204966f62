/*
 * Address, gateway and mask kept as plain strings, each empty until set.
 */
package com.galbedex.rcsdk.common.airlink

class NetworkConfig {
    var ip: String = ""
    var gateway: String = ""
    var mask: String = ""
    override fun toString(): String {
        return "NetworkConfig(ip='$ip', gateway='$gateway', mask='$mask')"
    }
}
