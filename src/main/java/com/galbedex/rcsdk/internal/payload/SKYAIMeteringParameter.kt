/*
 * Mutable metering settings: a mode defaulting to 7, a region given by start and end x/y values,
 * and three ROI weights, all defaulting to zero.
 */
package com.galbedex.rcsdk.internal.payload

data class SKYAIMeteringParameter(
    var mode    : Int = 7,
    var start_x : Int = 0,
    var end_x   : Int = 0,
    var start_y : Int = 0,
    var end_y   : Int = 0,
    var roi_center_w: Int = 0,
    var roi_neighbor_w0: Int = 0,
    var roi_neighbor_w1: Int = 0
)
