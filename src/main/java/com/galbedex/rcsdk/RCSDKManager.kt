/*
 * Serves as the process-wide entry point of the SDK. initSDK records the application context, log
 * path, device type and callback, and connectToRC then builds the Connection class for that device
 * type and starts it. The connection is published to ConnectionHolder before connect() is called,
 * and disconnectRC clears it again. Until initSDK runs, the device type is null and connectToRC
 * does nothing.
 */
package com.galbedex.rcsdk

import android.content.Context

import com.galbedex.rcsdk.common.DeviceType
import com.galbedex.rcsdk.common.SDKConfig
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.core.CallbackDispatcher
import com.galbedex.rcsdk.core.ConfigStore
import com.galbedex.rcsdk.core.ConnectionHolder
import com.galbedex.rcsdk.core.LogConfig
import com.galbedex.rcsdk.transport.T10T12USBSerialPipelineRegistry
import com.galbedex.rcsdk.transport.USBSerialPipelineRegistry
import com.galbedex.rcsdk.product.AirlinkConnection
import com.galbedex.rcsdk.product.H12ProProduct
import com.galbedex.rcsdk.product.H12Product
import com.galbedex.rcsdk.product.H16Product
import com.galbedex.rcsdk.product.H20Product
import com.galbedex.rcsdk.product.H30Product
import com.galbedex.rcsdk.product.Connection
import com.galbedex.rcsdk.internal.InternalKey
import com.galbedex.rcsdk.internal.product.ar8030.AR8030Helper
import com.galbedex.rcsdk.log.Logger
import com.galbedex.rcsdk.utils.RCSDKUtils

import java.io.File
import java.lang.ref.WeakReference

object RCSDKManager {
    /**
     * Keeps its value after disconnectRC, and connectToRC replaces it whenever isConnect() is not
     * true.
     */
    private var product: Connection? = null
    private var callback: SDKManagerCallBack? = null
    private var deviceType: DeviceType? = null

    /** 进程上下文 */
    private var context: Context? = null

    /**
     * Stores the same value in ConnectionHolder and here, mapping null to UNKNOWN in both places.
     */
    private fun setDeviceType(type: DeviceType?) {
        ConnectionHolder.setDeviceType(type ?: DeviceType.UNKNOWN)
        this.deviceType = type ?: DeviceType.UNKNOWN
    }

    private fun startConnectToRC() {
        ConnectionHolder.setProduct(product)
        product?.connect()
    }

    /** 是否打印日志 */
    fun setLogEnable(enable: Boolean) {
        LogConfig.getInstance().setEnabled(enable)
    }

    /**
     * 初始化 SDK
     * @param callback:SDK状态变化回调
     */
    @Synchronized
    fun initSDK(context: Context, callback: SDKManagerCallBack) {
        this.context = context.applicationContext
        val logPath = context.externalCacheDir.toString() + File.separator + "rcsdk_log"
        Logger.instance.log(logPath as Any)
        LogConfig.getInstance().setPath(logPath)
        USBSerialPipelineRegistry.initialize(context.applicationContext)
        T10T12USBSerialPipelineRegistry.initialize(context.applicationContext)
        setDeviceType(RCSDKUtils.getDeviceType())
        ConnectionHolder.setPackageName(context.packageName)
        this.context = context.applicationContext
        // Other code reads the context back through this weak reference, for example
        // createG12G20Pipeline. The strong this.context field keeps the context reachable.
        ConnectionHolder.setContextRef(WeakReference(this.context))
        this.callback = callback
        AR8030Helper.initGlobalVar()
    }

    /** 清空 SDK 日志 */
    fun clearAllLog() {
        LogConfig.getInstance().clear()
    }

    /**
     * 连接遥控器
     */
    @Synchronized
    fun connectToRC() {
        // An early return while connected keeps repeated calls from building a second product.
        if (product?.isConnect() == true) return
        when (deviceType) {
            DeviceType.H12 -> {
                product = H12Product()
                product?.setCallBack(callback)
                startConnectToRC()
            }

            DeviceType.H12Pro -> {
                product = H12ProProduct(InternalKey.onlyConnect)
                product?.setCallBack(callback)
                startConnectToRC()
            }

            // Only initSDK sets deviceType, and it stores context first, so context is non-null
            // whenever this branch runs.
            DeviceType.G12, DeviceType.G20, DeviceType.G30, DeviceType.TC3, DeviceType.G16 -> {
                product = AirlinkConnection(
                    context!!,
                    InternalKey.onlyConnect,
                    false,
                    deviceType
                )
                product?.setCallBack(callback)
                startConnectToRC()
            }

            // The caller learns of a failure here only through onRcConnectFail. That covers both a
            // missing context and an exception thrown while building or connecting H16Product.
            DeviceType.H16 -> {
                try {
                    if (context == null) {
                        CallbackDispatcher.post {
                            callback?.onRcConnectFail(SkyException(0,"fail"))
                        }
                        return
                    }
                    product = H16Product(context!!, InternalKey.onlyConnect)
                    product?.setCallBack(callback)
                    startConnectToRC()
                } catch (e: Exception) {
                    Logger.instance.log(e)
                    CallbackDispatcher.post {
                        callback?.onRcConnectFail(SkyException(0,"H16Product create fail"))
                    }
                }
            }
            DeviceType.H30 -> {
                product = H30Product(InternalKey.onlyConnect)
                product?.setCallBack(callback)
                startConnectToRC()
            }

            DeviceType.H20 -> {
                product = H20Product(InternalKey.onlyConnect)
                product?.setCallBack(callback)
                startConnectToRC()
            }

            // UNKNOWN is reported as a failure. A null type, meaning initSDK was never called,
            // falls to else silently.
            DeviceType.UNKNOWN -> {
                CallbackDispatcher.post {
                    this.callback?.onRcConnectFail(SkyException(0,"Not yet implemented"))
                }
            }

            else -> {}
        }

    }

    /**
     * 断开遥控器
     */
    @Synchronized
    fun disconnectRC() {
        product?.disconnect()
        ConnectionHolder.setProduct(null)
    }

    /** 遥控器类型 */
    fun getDeviceType(): DeviceType {
        return deviceType ?: DeviceType.UNKNOWN
    }

    /**
     * 设置SDK参数, 其规则可在[SDKConfig]中查看
     */
    @Throws(CloneNotSupportedException::class)
    fun setConfig(sdkConfig: SDKConfig) {
        // ConfigStore receives sdkConfig.clone(), not the caller's object. PipelineManager reads
        // ConfigStore when it creates pipelines, so new settings apply to pipelines created
        // afterwards.
        ConfigStore.setConfig(sdkConfig.clone())
    }

    /** 是否是调试模式 */
    fun setDebug(debug: Boolean) {
        // Debug mode is set in two places: ConnectionHolder and AR8030Helper's log switch.
        ConnectionHolder.setDebug(debug)
        AR8030Helper.setRCSDKLogEnable(debug)
    }

    /**
     * 设置回调是否在主线程中进行
     */
    fun setMainThreadCallBack(mainThreadCallBack: Boolean){
        CallbackDispatcher.setMainThreadCallBack(mainThreadCallBack)
    }
}
