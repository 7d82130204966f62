package com.galbedex.rcsdk.common.upgrade

import com.galbedex.rcsdk.common.error.SkyException

/**
 * description： 飞控升级进度消息结构体
 */
data class UpgradeInfo(
    val progress: Int,                      //升级进度
    val upgradeState: UpgradeProgressState, //升级状态
	val error: SkyException?                //错误信息
)
