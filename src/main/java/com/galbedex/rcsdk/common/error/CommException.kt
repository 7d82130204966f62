package com.galbedex.rcsdk.common.error

/**
 * @Description 通信错误
 *
 */
class CommException(msg: String = "Comm") : SkyException(508, msg)
