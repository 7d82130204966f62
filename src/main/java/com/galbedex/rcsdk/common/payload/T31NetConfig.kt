package com.galbedex.rcsdk.common.payload

/**
 * 网络信息
 *
 * @param ip IP
 * @param gateway 网关
 */
data class T31NetConfig(
    var ip: String = "192.168.144.108",
    var gateway: String = "192.168.144.11"
)
