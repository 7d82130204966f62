package com.galbedex.rcsdk.common.upgrade

/**
 * description： 升级 GR03 所需的参数
 */

data class GR03UpgradeParam(
    val ip: String,             //飞控的IP
    val md5FilePath: String?,   //MD5文件下载路径这个路径是远程路径，本地方式升级请不要设置
    val remoteDir: String?,     //升级使用的固件远程下载路径
)
