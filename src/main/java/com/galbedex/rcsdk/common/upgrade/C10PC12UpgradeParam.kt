package com.galbedex.rcsdk.common.upgrade

/**
 * description： C10 固件升级
 */
data class C10PC12UpgradeParam(
    val ip: String,        //飞控的IP
    val filename: String?, //升级使用的固件文件名字
)
