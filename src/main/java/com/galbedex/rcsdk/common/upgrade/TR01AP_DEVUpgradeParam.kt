package com.galbedex.rcsdk.common.upgrade

/**
 * description： TR01升级飞机的参数
 */

data class TR01AP_DEVUpgradeParam(
    val ip: String,              //遥控器的IP或者遥控器的虚拟IP
	val remoteDir: String?       //网络下载路径,本地升级时候，请保证这个路径是空的,这样本地方式升级才会使用本地的升级文件
)
