package com.galbedex.rcsdk.common.payload

/**
 * AI系统信息
 *
 */
data class AIVersion(
    val softVer: String,   //软件版本
    val halVer: String,    //硬件版本
)
