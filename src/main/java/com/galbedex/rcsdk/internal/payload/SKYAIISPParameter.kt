/*
 * Holds three ISP toggles, BLC, BMB and DC, each paired with a strength, plus an area for BLC;
 * every field defaults to off or zero.
 */
package com.galbedex.rcsdk.internal.payload

data class SKYAIISPParameter(
    var enableBLC  : Boolean = false,
    var areaBLC    : Int     = 0,
    var strengthBLC: Int     = 0,

    var enableBMB  : Boolean = false,
    var strengthBMB: Int     = 0,

    var enableDC   : Boolean = false,
    var strengthDC : Int     = 0
)
