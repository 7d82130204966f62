package com.galbedex.rcsdk.common.error

/**
 * @Description 连接失败
 *
 */
class ConnectFailException(msg: String = "ConnectFail") : SkyException(104, msg)
