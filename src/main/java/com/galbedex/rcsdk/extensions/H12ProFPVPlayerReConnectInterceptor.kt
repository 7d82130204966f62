/*
 * Allows FPV player reconnection only while started and while the last signal quality received
 * from the air link key is at least 50; start() subscribes the listener that records each value
 * and stop() unsubscribes it.
 */
package com.galbedex.rcsdk.extensions

import com.galbedex.fpvplayer.ReConnectInterceptor
import com.galbedex.rcsdk.KeyManager
import com.galbedex.rcsdk.common.callback.KeyListener
import com.galbedex.rcsdk.key.AirLinkKey

/**
 *  H12Pro FPV 重连拦截
 **/
class H12ProFPVPlayerReConnectInterceptor: ReConnectInterceptor {

    private var currSignalQuality = 0  // 信号质量
    private val RECONNECT_SIGNAL_QUALITY = 50
    private var isStart = false

    override fun execReConnect(): Boolean {
        if(!isStart)return false
        // The threshold is inclusive, so a quality of 49 refuses and 50 allows the reconnect.
        return currSignalQuality >= RECONNECT_SIGNAL_QUALITY
    }

    /**
     * 信号质量发生变化，监听
     */
    private val listener = KeyListener<Int>{ _, newValue ->
        currSignalQuality = newValue
    }

    fun start(){
        isStart = true
        KeyManager.listen(AirLinkKey.keySignalQuality, listener)
    }

    fun stop(){
        isStart = false
        KeyManager.cancelListen(listener)
    }
}
