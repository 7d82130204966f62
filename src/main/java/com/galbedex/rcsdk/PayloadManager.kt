/*
 * Keeps one payload object per connection key and hands these out, connects them and disconnects
 * them. The get* methods build a key from the payload type, transport kind and address. They
 * return the payload cached under that key, or call the matching create* factory and cache any
 * non-null result. The create* methods only construct a pipeline and a payload and never touch the
 * cache. connectPayload registers a payload's pipeline with the registry for its transport and
 * tracks uncached payloads in a list, and the disconnect methods unregister the pipeline again.
 * Every public method is synchronized on this object, so the check-then-insert in get* cannot
 * interleave with another public call.
 */
package com.galbedex.rcsdk

import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.payload.C10
import com.galbedex.rcsdk.common.payload.C10Pro
import com.galbedex.rcsdk.common.payload.C10ProCamera
import com.galbedex.rcsdk.common.payload.C10ProGimbal
import com.galbedex.rcsdk.common.payload.C12
import com.galbedex.rcsdk.common.payload.C12AI
import com.galbedex.rcsdk.common.payload.C13
import com.galbedex.rcsdk.common.payload.C20Camera
import com.galbedex.rcsdk.common.payload.C20Gimbal
import com.galbedex.rcsdk.common.payload.CommonAICamera
import com.galbedex.rcsdk.common.payload.CommonPayload
import com.galbedex.rcsdk.common.payload.DualAxisGimbalCamera
import com.galbedex.rcsdk.common.payload.IPayload
import com.galbedex.rcsdk.common.payload.PayloadType
import com.galbedex.rcsdk.common.payload.ThreeBodyCamera
import com.galbedex.rcsdk.common.payload.ThreeBodyCamera2
import com.galbedex.rcsdk.common.payload.YunZhiHangar
import com.galbedex.rcsdk.common.pipeline.PipelineType
import com.galbedex.rcsdk.common.pipeline.SerialPortPipeline
import com.galbedex.rcsdk.common.pipeline.TCPPipeline
import com.galbedex.rcsdk.common.pipeline.UDPPipeline
import com.galbedex.rcsdk.transport.SerialPortPipelineRegistry
import com.galbedex.rcsdk.transport.TCPPipelineRegistry
import com.galbedex.rcsdk.transport.UDPPipelineRegistry

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object PayloadManager {
    /**
     * Cache filled only by the get* methods, keyed by getConnectId. Nothing in this object removes
     * entries, so a cached payload outlives its disconnects and is handed out again.
     */
    private val getPayloadMap = ConcurrentHashMap<String, IPayload>()
    /**
     * Payloads passed to connectPayload that are not in the cache, typically results of create*
     * calls. internalDisconnect drops them again.
     */
    private val createPayloadList = CopyOnWriteArrayList<IPayload>()


    /**
     * The payload type is part of the key, so two types at the same address get separate entries.
     * For example, C10 over UDP with bindPort 9000, remoteIp "host" and remotePort 9001 gives
     * "C10_UDP_9000:host:9001".
     */
    private fun getConnectId(payloadType: PayloadType, payloadIndexType: PayloadIndexType, id: String): String {
        return "${payloadType.name}_${payloadIndexType.name}_$id"
    }


    /**
     * 获取指定端口的负载对象
     * @param payloadType 负载类型
     * @param devPath 串口路径
     * @param baudrate 串口波特率
     * @return 创建负载对象的结果
     */
    @Synchronized
    fun getSerialPortPayload(
        payloadType: PayloadType,
        devPath: String,
        baudrate: Int
    ): IPayload? {
        // devPath is trimmed for the key, so surrounding spaces do not create a second entry. The
        // baud rate is part of the key, so the same port at two rates yields two payloads.
        val connectId = getConnectId(payloadType, PayloadIndexType.SerialPort, "${devPath.trim()}:${baudrate}")
        val payload = getPayloadMap[connectId]

        if (payload != null) {
            return payload
        }
        // A null result for an unsupported type is not cached, so every later call for that key
        // runs the factory again.
        val createPayload = createSerialPortPayload(payloadType, devPath, baudrate) ?: return null
        getPayloadMap[connectId] = createPayload
        return createPayload
    }

    /**
     * 创建指定端口的负载对象
     * @param payloadType 负载类型
     * @param devPath 串口路径
     * @param baudrate 串口波特率
     * @return 创建负载对象的结果
     */
    @Synchronized
    fun createSerialPortPayload(payloadType: PayloadType, devPath: String, baudrate: Int): IPayload? {
        val payloadIndexType = PayloadIndexType.SerialPort
        // Builds the same key as getSerialPortPayload. A fresh pipeline and payload are created on
        // every call, even when the cache already holds a payload for this key.
        val connectId = getConnectId(payloadType, payloadIndexType, "${devPath.trim()}:${baudrate}")
        val pipeline = SerialPortPipeline(devPath, baudrate)

        // Only these three types are supported over a serial port; any other type returns null.
        return when (payloadType) {

            // 三体相机
            PayloadType.THREE_BODY_CAMERA -> ThreeBodyCamera(payloadIndexType, pipeline, connectId)

            // 双轴云台相机
            PayloadType.DUAL_AXIS_GIMBAL_CAMERA -> DualAxisGimbalCamera(payloadIndexType, pipeline, connectId)

            // 机库
            PayloadType.YUNZHI -> YunZhiHangar(payloadIndexType, pipeline, connectId)

            else -> null
        }
    }

    /**
     * 获取指定端口的负载对象
     * @param payloadType 负载类型
     * @param serverIp 服务端IP地址
     * @param serverPort 服务端端口号
     * @return 创建负载对象的结果
     */
    @Synchronized
    fun getTCPPayload(
        payloadType: PayloadType,
        serverIp: String,
        serverPort: Int
    ): IPayload? {
        // serverIp is trimmed for the key, as devPath is for serial payloads.
        val connectId = getConnectId(payloadType, PayloadIndexType.TCP, "${serverIp.trim()}:$serverPort")

        val payload = getPayloadMap[connectId]
        if (payload != null) {
            return payload
        }
        val createPayload = createTCPPayload(payloadType, serverIp, serverPort) ?: return null
        getPayloadMap[connectId] = createPayload
        return createPayload
    }

    /**
     * 创建指定端口的负载对象
     * @param payloadType 负载类型
     * @param serverIp 服务端IP地址
     * @param serverPort 服务端端口号
     * @return 创建负载对象的结果
     */
    @Synchronized
    fun createTCPPayload(payloadType: PayloadType, serverIp: String, serverPort: Int): IPayload? {
        val payloadIndexType = PayloadIndexType.TCP
        val connectId = getConnectId(payloadType, payloadIndexType, "${serverIp.trim()}:$serverPort")

        // Each branch builds its own TCPPipeline with identical constructor flags, so adding a TCP
        // type means adding a branch like these. Types not listed here return null.
        return when (payloadType) {

            // 三体相机2
            PayloadType.THREE_BODY_CAMERA2 -> {
                val pipeline = TCPPipeline(serverIp, serverPort, true, false)
                ThreeBodyCamera2(payloadIndexType, pipeline, connectId)
            }

            // C10
            PayloadType.C10 -> {
                val pipeline = TCPPipeline(serverIp, serverPort, true, false)
                C10(payloadIndexType, pipeline, connectId)
            }

            // C20相机
            PayloadType.C20_CAMERA -> {
                val pipeline = TCPPipeline(serverIp, serverPort, true, false)
                C20Camera(payloadIndexType, pipeline, connectId)
            }

            // C20云台
            PayloadType.C20_GIMBAL -> {
                val pipeline = TCPPipeline(serverIp, serverPort, true, false)
                C20Gimbal(payloadIndexType, pipeline, connectId)
            }

            // 通用设备
            PayloadType.COMMON -> {
                val pipeline = TCPPipeline(serverIp, serverPort, true, false)
                CommonPayload(payloadIndexType, pipeline, connectId)
            }
            // 通用AI相机
            PayloadType.COMMONAI -> {
                val pipeline = TCPPipeline(serverIp, serverPort, true, false)
                CommonAICamera(payloadIndexType, pipeline, connectId)
            }

            else -> null
        }
    }

    /**
     * 获取指定端口的负载对象
     * @param payloadType 负载类型
     * @param bindPort 监听端口号
     * @param remoteIp 服务端IP地址
     * @param remotePort 服务端端口号
     * @return 创建负载对象的结果
     */
    @Synchronized
    fun getUDPPayload(
        payloadType: PayloadType,
        bindPort: Int,
        remoteIp: String,
        remotePort: Int
    ): IPayload? {
        // remoteIp goes into the key untrimmed, so values that differ only in spacing produce
        // different keys. The order is bind port, then remote IP, then remote port.
        val connectId = getConnectId(payloadType, PayloadIndexType.UDP, "$bindPort:$remoteIp:$remotePort")
        val payload = getPayloadMap[connectId]
        if (payload != null) {
            return payload
        }
        val createPayload = createUDPPayload(payloadType, bindPort, remoteIp, remotePort) ?: return null
        getPayloadMap[connectId] = createPayload
        return createPayload
    }

    /**
     * 创建指定端口的负载对象
     * @param payloadType 负载类型
     * @param bindPort 绑定端口号
     * @param remoteIp 远程IP地址
     * @param remotePort 远程端口号
     * @return 创建负载对象的结果
     */
    @Synchronized
    fun createUDPPayload(payloadType: PayloadType, bindPort: Int, remoteIp: String, remotePort: Int): IPayload? {
        val payloadIndexType = PayloadIndexType.UDP
        val connectId = getConnectId(payloadType, payloadIndexType, "$bindPort:$remoteIp:$remotePort")
        // C10, C20_GIMBAL, COMMON and COMMONAI exist over both TCP and UDP. The C10PRO, C12 and
        // C13 types exist only here, and THREE_BODY_CAMERA2 and C20_CAMERA exist only over TCP.
        return when (payloadType) {

            // C10
            PayloadType.C10 -> {
                val pipeline = UDPPipeline(bindPort, remoteIp, remotePort, false)
                C10(payloadIndexType, pipeline, connectId)
            }

            // C20云台
            PayloadType.C20_GIMBAL -> {
                val pipeline = UDPPipeline(bindPort, remoteIp, remotePort, false)
                C20Gimbal(payloadIndexType, pipeline, connectId)
            }

            // 通用设备
            PayloadType.COMMON -> {
                val pipeline = UDPPipeline(bindPort, remoteIp, remotePort, false)
                CommonPayload(payloadIndexType, pipeline, connectId)
            }

            // 通用AI相机
            PayloadType.COMMONAI -> {
                val pipeline = UDPPipeline(bindPort, remoteIp, remotePort, false)
                CommonAICamera(payloadIndexType, pipeline, connectId)
            }

            // C10PRO相机
            PayloadType.C10PRO_CAMERA -> {
                val pipeline = UDPPipeline(bindPort, remoteIp, remotePort, false)
                C10ProCamera(payloadIndexType, pipeline, connectId)
            }

            // C10PRO云台
            PayloadType.C10PRO_GIMBAL -> {
                val pipeline = UDPPipeline(bindPort, remoteIp, remotePort, false)
                C10ProGimbal(payloadIndexType, pipeline, connectId)
            }

            // C10PRO
            PayloadType.C10PRO -> {
                val pipeline = UDPPipeline(bindPort, remoteIp, remotePort, false)
                C10Pro(payloadIndexType, pipeline, connectId)
            }

            // C12
            PayloadType.C12 -> {
                val pipeline = UDPPipeline(bindPort, remoteIp, remotePort, false)
                C12(payloadIndexType, pipeline, connectId)
            }

            // C12Ai
            PayloadType.C12AI -> {
                val pipeline = UDPPipeline(bindPort, remoteIp, remotePort, false)
                C12AI(payloadIndexType, pipeline, connectId)
            }

            // C13
            PayloadType.C13 -> {
                val pipeline = UDPPipeline(bindPort, remoteIp, remotePort, false)
                C13(payloadIndexType, pipeline, connectId)
            }

            else -> null
        }
    }

    /**
     * 连接（复用）负载
     * @param payload 负载对象
     */
    @Synchronized
    fun connectPayload(payload: IPayload) {
        // The payload is tracked only when it is neither cached nor already listed, so repeated
        // connects add no duplicates. The non-short-circuit `and` evaluates both membership
        // checks, and both compare with equals.
        if (!(payload in getPayloadMap.values) and !(payload in createPayloadList)) {
            createPayloadList.add(payload)
        }

        // The cast in each branch relies on pipelineType matching the pipeline's concrete class; a
        // mismatch throws ClassCastException. The registry key comes from the pipeline itself.
        val pipeline = payload.internalPipeline
       // Pipeline types not matched here register nothing, but the payload still stays in the
       // tracking list from the step above.
       when (pipeline.pipelineType){
           PipelineType.SerialPort -> {
               val serialPortPipeline = pipeline as SerialPortPipeline
               SerialPortPipelineRegistry.register(serialPortPipeline.serialPortKey, serialPortPipeline)
           }
           PipelineType.UDP -> {
               val udpPipeline = pipeline as UDPPipeline
               UDPPipelineRegistry.register(udpPipeline.UDPKey, udpPipeline)
           }
           PipelineType.TCP -> {
               val tcpPipeline = pipeline as TCPPipeline
               TCPPipelineRegistry.register(tcpPipeline.TCPKey, tcpPipeline)
           }
           else -> {
           }
       }
    }

    /**
     * 断开负载
     * @param payload 负载对象
     */
    @Synchronized
    fun disconnectPayload(payload: IPayload) {
        // Kept as a synchronized wrapper so that internalDisconnect itself needs no lock. It is
        // only reached from methods that already hold the lock.
        internalDisconnect(payload)
    }

    /**
     * 断开所有负载
     */
    @Synchronized
    fun disconnectAllPayload() {
        // Cached payloads and connected payloads from the create* methods are disconnected. The
        // map is not cleared, so the get* methods afterwards return the same instances for
        // reconnecting.
        getPayloadMap.keys.forEach { key ->
            val payload = getPayloadMap[key] ?: return@forEach
            // For a cached payload, the list removal inside internalDisconnect finds nothing, so
            // only the pipeline is unregistered.
            internalDisconnect(payload)
        }
        // CopyOnWriteArrayList iterates over a snapshot, so internalDisconnect can remove elements
        // during the loop and every element is still visited. The list ends empty.
        createPayloadList.forEach { internalDisconnect(it) }
    }

    /**
     * 内部断开负载（工具方法）
     * @param payload 负载对象
     */
    private fun internalDisconnect(payload: IPayload?) {
        // A null payload is accepted and does nothing.
        val pipeline = payload?.internalPipeline
        if (pipeline != null) {
            // Mirrors the dispatch in connectPayload. Both the key and the pipeline are passed to
            // unregister, so this payload's own pipeline is the one released under that key.
            when (pipeline.pipelineType) {
                PipelineType.SerialPort -> {
                    val serialPortPipeline = pipeline as SerialPortPipeline
                    SerialPortPipelineRegistry.unregister(serialPortPipeline.serialPortKey, serialPortPipeline)
                }
                PipelineType.UDP -> {
                    val udpPipeline = pipeline as UDPPipeline
                    UDPPipelineRegistry.unregister(udpPipeline.UDPKey, udpPipeline)
                }
                PipelineType.TCP -> {
                    val tcpPipeline = pipeline as TCPPipeline
                    TCPPipelineRegistry.unregister(tcpPipeline.TCPKey, tcpPipeline)
                }
                else -> { }
            }
        }

        if (null != payload) {
            // Only the tracking list is touched. A cached payload stays in getPayloadMap, so
            // getting it again returns the same instance, which must be connected again before
            // use.
            createPayloadList.remove(payload)
        }
    }
}
