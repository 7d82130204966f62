package com.galbedex.rcsdk.common.error

/**
 * @Description 错误异常
 *
 */
class ErrorException(cause: Exception? = null) : SkyException(502, cause?.message ?: "Error")
