package com.galbedex.rcsdk.common.payload

/**
 * SD卡容量
 *
 * @param totalCapacity 总容量
 * @param remainingCapacity 剩余容量
 */
data class SDCardCapacity(
    val totalCapacity: Int = 0,
    val remainingCapacity: Int = 0
)
