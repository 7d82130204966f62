/*
 * Single-method callback through which each GimbalAttitud reading is delivered.
 */
package com.galbedex.rcsdk.common.payload

interface GimbalAttitudListener {
    fun onGimbalAttitud(gimbalAttitud: GimbalAttitud)
}
