package com.galbedex.rcsdk.common.upgrade

/**
 * description： G12升级飞控方式
 */
data class G12AIRLINKUpgradeParam(
    val isRemote: Boolean      //遥控器只能进行远程升级
)
