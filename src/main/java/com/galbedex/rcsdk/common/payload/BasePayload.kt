/*
 * Wraps a Pipeline as the shared base for payloads: writes go out through it, and its connection
 * events come back through one listener installed at construction. For each event that listener
 * first runs the payload's own onConnected, onDisconnect or onReadData, then forwards the same
 * event to the optional user commListener. Outgoing data is logged as UTF-8 text and offered to
 * the optional payloadInterceptor before reaching the pipeline. The connection, button and release
 * hooks are empty here so subclasses override only what they need.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.button.ButtonAction
import com.galbedex.rcsdk.common.button.ButtonHandler
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.pipeline.Pipeline
import com.galbedex.rcsdk.log.Logger
import kotlin.text.Charsets

/**
 * @Description 提供IPayload接口的基础实现
 * @param payloadIndexType 负载索引类型
 * @param pipeline 连接管道
 *
 */
abstract class BasePayload(
    override val payloadIndexType: PayloadIndexType,
    private val pipeline: Pipeline,
    override val connectId: String
) : IPayload, ButtonHandler {

    override val internalPipeline: Pipeline
        get() = pipeline

    override var commListener: CommListener? = null

    override var payloadInterceptor: PayloadInterceptor? = null

    override fun isConnected(): Boolean = pipeline.isConnected()

    //设置负载内部的连接监听器并转发给用户定义的监听器
    init {
        // The user commListener is read at the moment of each event, so it can be set or swapped
        // at any time after construction.
        pipeline.setOnCommListener(object : CommListener {
            override fun onConnectFail(exception: SkyException) {
                // A failed connect is also reported to the payload as a disconnect.
                this@BasePayload.onDisconnect()
                // The payload sees a failed connect as a disconnect, while the user listener gets
                // onConnectFail and not onDisconnect.
                commListener?.onConnectFail(exception)
            }

            override fun onConnectSuccess() {
                onConnected()
                commListener?.onConnectSuccess()
            }

            override fun onDisconnect() {
                this@BasePayload.onDisconnect()
                commListener?.onDisconnect()
            }

            override fun onReadData(data: ByteArray?) {
                // Null reads are dropped without notifying anyone.
                data?.apply {
                    // Each receiver gets its own clone, so one changing its array does not affect
                    // the other or the pipeline's buffer.
                    this@BasePayload.onReadData(data.clone())
                    commListener?.onReadData(data.clone())
                }
            }
        })
    }

    /**
     * 向负载内部管道写入数据
     * @param data 要写入的数据
     */
    override fun writeData(data: ByteArray) {
        Logger.getInstance().d(String(data, Charsets.UTF_8))
        // 使用拦截器处理写数据拦截
        val isContinue = payloadInterceptor?.interceptWriteData(data) ?: false
        // A true result means the interceptor consumed the write; with no interceptor the result
        // defaults to false and the data goes to the pipeline.
        if (isContinue) return
        pipeline.writeData(data)
    }

    /**
     * 通信建立会触发此回调
     */
    override fun onConnected() {
    }

    /**
     * 通信断开会触发此回调
     */
    override fun onDisconnect() {
    }

    /**
     * 处理负载按键事件
     */
    override fun onHandleButton(
        action: ButtonAction,
        oldValue: Int,
        newValue: Int,
        buttonValues: IntArray,
        callback: CompletionCallback
    ) {
    }

    /**
     * 释放对象
     */
    override fun release() {
    }
}
