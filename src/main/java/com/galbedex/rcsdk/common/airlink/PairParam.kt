/*
 * Pairing target MAC string plus a timeout that defaults to 1.
 */
package com.galbedex.rcsdk.common.airlink

class PairParam(var mac: String, var timeout: Int = 1) {
    override fun toString(): String {
        return "PairParam(mac='$mac', timeout=$timeout)"
    }
}
