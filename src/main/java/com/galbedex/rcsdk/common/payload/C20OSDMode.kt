/*
 * Holds the time and zoom enable flags as a mutable data object; both default to true.
 */
package com.galbedex.rcsdk.common.payload

data class C20OSDMode(
    var timeEnable : Boolean = true,
    var zoomEnable : Boolean = true
)
