/*
 * Mutable network and address settings; clone returns a shallow field-by-field copy through
 * Object.clone.
 */
package com.galbedex.rcsdk.common

/**
 * Desc SDK配置下发及读取
 */
class SDKConfig : Cloneable {
    public override fun clone(): SDKConfig {
        return super.clone() as SDKConfig
    }

    /**
     * Only these two read sizes have defaults, 1024 and 4 * 1024 = 4096; every nullable field
     * below starts as null.
     */
    var tcpReadBuffSize: Int = 1024
    var udpReadBuffSize: Int = 4 * 1024
    var tcpSocketSendBufferSize: Int? = null
    var tcpSocketReceiveBufferSize: Int? = null
    var udpSocketSendBufferSize: Int? = null
    var udpSocketReceiveBufferSize: Int? = null
    var ar8030HelperSocketPort: Int? = null
    var h30AirLinkRCIP: String? = null
    var h30AirLinkSkyIP: String? = null
    var h30AirLinkSkyMCUIP: String? = null

}
