package com.galbedex.rcsdk.common.payload

/**
 * AI目标信息
 *
 */
data class AITarget(
    val qua: Int,   //质量
    val s_x: Int,   //开始X
    val s_y: Int,   //开始Y
    val e_x: Int,   //结束X
    val e_y: Int,   //结束Y
    val label: Int  //标签
)
