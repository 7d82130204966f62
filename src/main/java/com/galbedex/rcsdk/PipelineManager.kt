/*
 * Builds the transport pipeline for each supported remote-controller model and tracks the ones
 * that are connected. The createPipeline overloads choose a pipeline class and its ports, address
 * or device path from the device type, the UART choice and ConfigStore, then pass them to the
 * narrower factories below. connectPipeline and disconnectPipeline keep two views in step: the
 * shared pipelineList and the per-type registry, keyed by the pipeline's own key. For the G
 * family, creating a pipeline can also start one background thread that installs and keeps
 * relaunching a bundled data_stream executable.
 */
package com.galbedex.rcsdk

import com.galbedex.rcsdk.common.DeviceType
import com.galbedex.rcsdk.common.Uart
import com.galbedex.rcsdk.common.pipeline.G12G20Pipeline
import com.galbedex.rcsdk.common.pipeline.Pipeline
import com.galbedex.rcsdk.common.pipeline.PipelineType
import com.galbedex.rcsdk.common.pipeline.SerialPortPipeline
import com.galbedex.rcsdk.common.pipeline.T10T12USBSerialPortPipeline
import com.galbedex.rcsdk.common.pipeline.TCPPipeline
import com.galbedex.rcsdk.common.pipeline.UDPPipeline
import com.galbedex.rcsdk.common.pipeline.USBSerialPortPipeline
import com.galbedex.rcsdk.core.DataStreamInstaller
import com.galbedex.rcsdk.core.ConfigStore
import com.galbedex.rcsdk.core.ConnectionHolder
import com.galbedex.rcsdk.transport.G12G20KeyFactory
import com.galbedex.rcsdk.transport.SerialPortPipelineRegistry
import com.galbedex.rcsdk.transport.T10T12USBSerialPipelineRegistry
import com.galbedex.rcsdk.transport.StreamType
import com.galbedex.rcsdk.transport.TCPPipelineRegistry
import com.galbedex.rcsdk.transport.UDPPipelineRegistry
import com.galbedex.rcsdk.transport.USBSerialPipelineRegistry
import com.galbedex.rcsdk.log.Logger
import com.galbedex.rcsdk.utils.RCSDKUtils

import java.io.File
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

object PipelineManager {

    /**
     * Only the first createG12G20Pipeline call that reaches the install step flips this from false
     * to true. Nothing resets it, so the relaunch thread starts at most once per process, even if
     * calls happen at the same time.
     */
    private val loadAr8030DataStream: AtomicBoolean = AtomicBoolean(false)

    /**
     * Holds every pipeline added by connectPipeline, in connection order. It is copy-on-write, so
     * getPipelines can copy it while other threads add or remove entries.
     */
    private val pipelineList = CopyOnWriteArrayList<Pipeline>()

    /**
     * Returns a snapshot. Callers may change the returned list freely, and later connects or
     * disconnects do not show up in it.
     */
    fun getPipelines(): ArrayList<Pipeline> {
        return ArrayList(pipelineList)
    }

    /**
     * Adds the pipeline to pipelineList, casts it to the class matching getPipelineType(), and
     * registers it under the key that class reports. Types without a branch are ignored.
     * Connecting the same pipeline twice leaves two list entries, and one disconnectPipeline call
     * removes only one of them.
     */
    fun connectPipeline(pipeline: Pipeline) {
        when (pipeline.getPipelineType()) {
            PipelineType.SerialPort -> {
                pipelineList.add(pipeline)
                val serialConnectPipeline = pipeline as SerialPortPipeline
                SerialPortPipelineRegistry.register(
                    serialConnectPipeline.getSerialPortKey(),
                    pipeline
                )
            }

            PipelineType.UDP -> {
                pipelineList.add(pipeline)
                val UDPConnectPipeline = pipeline as UDPPipeline
                UDPPipelineRegistry.register(UDPConnectPipeline.getUDPKey(), pipeline)
            }

            PipelineType.TCP -> {
                pipelineList.add(pipeline)
                val TCPConnectPipeline = pipeline as TCPPipeline
                TCPPipelineRegistry.register(TCPConnectPipeline.getTCPKey(), pipeline)
            }

            PipelineType.USBSerialPort -> {
                pipelineList.add(pipeline)
                val USBSerialConnectPipeline = pipeline as USBSerialPortPipeline
                USBSerialPipelineRegistry.register(
                    USBSerialConnectPipeline.getUSBSerialPortKey(),
                    pipeline
                )
            }

            PipelineType.G12G20 -> {
                pipelineList.add(pipeline)
                val AR8030Pipeline = pipeline as G12G20Pipeline
                G12G20KeyFactory.register(AR8030Pipeline.getG12G20Key(), pipeline)
            }

            PipelineType.T10T12USBSerialPort -> {
                pipelineList.add(pipeline)
                val T10T12USBSerialConnectPipeline = pipeline as T10T12USBSerialPortPipeline
                T10T12USBSerialPipelineRegistry.register(
                    T10T12USBSerialConnectPipeline.getT10T12USBSerialPortKey(),
                    pipeline
                )
            }

            else -> {}
        }
    }

    /**
     * Reverses connectPipeline. It first unregisters from the type's registry, passing both key
     * and pipeline, and then removes the pipeline from pipelineList. Removing a pipeline that was
     * never added leaves the list unchanged.
     */
    fun disconnectPipeline(pipeline: Pipeline) {
        when (pipeline.getPipelineType()) {
            PipelineType.SerialPort -> {
                val serialConnectPipeline = pipeline as SerialPortPipeline
                SerialPortPipelineRegistry.unregister(
                    serialConnectPipeline.getSerialPortKey(),
                    pipeline
                )
                pipelineList.remove(pipeline)
            }

            PipelineType.UDP -> {
                val UDPConnectPipeline = pipeline as UDPPipeline
                UDPPipelineRegistry.unregister(UDPConnectPipeline.getUDPKey(), pipeline)
                pipelineList.remove(pipeline)
            }

            PipelineType.TCP -> {
                val TCPConnectPipeline = pipeline as TCPPipeline
                TCPPipelineRegistry.unregister(TCPConnectPipeline.getTCPKey(), pipeline)
                pipelineList.remove(pipeline)
            }

            PipelineType.USBSerialPort -> {
                val USBSerialConnectPipeline = pipeline as USBSerialPortPipeline
                USBSerialPipelineRegistry.unregister(
                    USBSerialConnectPipeline.getUSBSerialPortKey(),
                    pipeline
                )
                pipelineList.remove(pipeline)
            }

            PipelineType.G12G20 -> {
                val AR8030Pipeline = pipeline as G12G20Pipeline
                G12G20KeyFactory.unregister(AR8030Pipeline.getG12G20Key(), pipeline)
                pipelineList.remove(pipeline)
            }

            PipelineType.T10T12USBSerialPort -> {
                val T10T12USBSerialConnectPipeline = pipeline as T10T12USBSerialPortPipeline
                T10T12USBSerialPipelineRegistry.unregister(
                    T10T12USBSerialConnectPipeline.getT10T12USBSerialPortKey(),
                    pipeline
                )
                pipelineList.remove(pipeline)
            }

            else -> {}
        }
    }

    /**
     * Uses the device type reported by RCSDKUtils, so it yields null in the same cases as the
     * overload below.
     */
    fun createPipeline(uart: Uart = Uart.UART0): Pipeline? {
        val deviceType = RCSDKUtils.getDeviceType()
        return createPipeline(deviceType, uart)
    }

    /**
     * H12 gets a serial pipeline built from ConfigStore's device path and baud rate, the G family
     * shares createG12G20Pipeline, and the other H models get UDP pipelines. The uart argument
     * matters only for H16, H30 and H20, where any value except UART1 takes the UART0 settings.
     * UNKNOWN and any other unlisted type return null.
     */
    fun createPipeline(deviceType: DeviceType, uart: Uart = Uart.UART0): Pipeline? {
        return when (deviceType) {
            DeviceType.H12 -> {
                createSerialPipeline(ConfigStore.getSerialDevPath(), ConfigStore.getSerialBaudrate())
            }

            // The three-argument overload turns filterOutRemoteIP on and filterOutRemotePort off.
            DeviceType.H12Pro -> {
                createUDPPipeline(
                    ConfigStore.getH12ProBindPort(),
                    ConfigStore.getH12ProRemoteIp(),
                    ConfigStore.getH12ProRemotePort()
                )
            }

            DeviceType.H16 -> {
                if (uart == Uart.UART1) {
                    createUDPPipeline(
                        ConfigStore.getH16Uart1BindPort(),
                        ConfigStore.getH16RemoteIp(),
                        ConfigStore.getH16Uart1RemotePort(),
                        true,
                        true
                    )
                } else {
                    // Matches createG12G20Pipeline exactly: G12G20 bind and remote ports, the H16
                    // remote IP, and both filters on.
                    createUDPPipeline(
                        ConfigStore.getG12G20BindPort(),
                        ConfigStore.getH16RemoteIp(),
                        ConfigStore.getG12G20RemotePort(),
                        true,
                        true
                    )
                }
            }

            // Uses one configured port per UART, both as the local bind port and as the remote
            // port.
            DeviceType.H30 -> {
                if (uart == Uart.UART1) {
                    createUDPPipeline(
                        ConfigStore.getH30Uart1Port(),
                        ConfigStore.getH30RemoteIp(),
                        ConfigStore.getH30Uart1Port()
                    )
                } else {
                    createUDPPipeline(
                        ConfigStore.getH30Uart0Port(),
                        ConfigStore.getH30RemoteIp(),
                        ConfigStore.getH30Uart0Port()
                    )
                }
            }

            DeviceType.H20 -> {
                if (uart == Uart.UART1) {
                    createUDPPipeline(
                        ConfigStore.getH20Uart1BindPort(),
                        ConfigStore.getH20Uart1RemoteIp(),
                        ConfigStore.getH20Uart1RemotePort()
                    )
                } else {
                    createUDPPipeline(
                        ConfigStore.getH20Uart0BindPort(),
                        ConfigStore.getH20Uart1RemoteIp(),
                        ConfigStore.getH20Uart0RemotePort()
                    )
                }
            }

            // All five G-family types get the same pipeline, and the specific type is not passed
            // on.
            DeviceType.G12, DeviceType.G20, DeviceType.G30, DeviceType.TC3, DeviceType.G16 -> {
                createG12G20Pipeline()
            }

            else -> null
        }
    }

    fun createUDPPipeline(
        bindPort: Int,
        remoteIp: String,
        remotePort: Int,
        filterOutRemoteIP: Boolean,
        filterOutRemotePort: Boolean
    ): Pipeline {
        return UDPPipeline(
            bindPort,
            remoteIp,
            remotePort,
            filterOutRemoteIP,
            filterOutRemotePort
        )
    }

    /**
     * H12Pro, H30 and H20 use this shorthand, which fixes the flags to true and false.
     */
    fun createUDPPipeline(bindPort: Int, remoteIp: String, remotePort: Int): Pipeline {
        return UDPPipeline(
            bindPort,
            remoteIp,
            remotePort,
            true,
            false
        )
    }

    fun createSerialPipeline(devPath: String, baudrate: Int): Pipeline {
        return SerialPortPipeline(devPath, baudrate)
    }

    /**
     * Always returns the same UDP pipeline, whatever happens above. If ConnectionHolder still
     * holds the context that initSDK stored, and /system/bin/data_stream is missing or not a
     * regular file, it first starts the relaunch thread (once per process). Without a context it
     * only logs a warning.
     */
    fun createG12G20Pipeline(): Pipeline {
        val context = ConnectionHolder.getContextRef()?.get()
        if (context == null) {
            Logger.instance.warn("rcsdk not init" as Any)
        } else {
            val file = File("/system/bin/data_stream")
            // 系统中没有 data_stream 时, 循环安装并运行自带的版本
            if (!file.exists() || !file.isFile) {
                if (loadAr8030DataStream.compareAndSet(false, true)) {
                    // This loop never exits. Each pass reinstalls the bundled binary, makes it
                    // executable, runs it and blocks until it ends, then waits 500 ms. So a
                    // data_stream that exits is started again after at least half a second.
                    thread {
                        while (true) {
                            try {
                                DataStreamInstaller.install(context)
                                // chmod has to finish before the exec below, or the launch could
                                // lack execute permission.
                                val p1 = Runtime.getRuntime()
                                    .exec("chmod 777 ${DataStreamInstaller.getFile(context)}")
                                p1.waitFor()
                                p1.destroy()
                                val p2 = Runtime.getRuntime()
                                    .exec("${DataStreamInstaller.getFile(context)}")
                                // Blocks for as long as data_stream runs, which stops the loop
                                // from starting a second copy.
                                p2.waitFor()
                                // Destroying an ended process closes its pipes.
                                p2.destroy()
                            } catch (e: Exception) {
                                // A failure in any step is logged, and the pass is retried after
                                // the sleep.
                                Logger.instance.log(e)
                            }
                            try {
                                Thread.sleep(500L)
                            } catch (e: Exception) {

                            }
                        }
                    }
                }
            }
        }
        return createUDPPipeline(
            ConfigStore.getG12G20BindPort(),
            ConfigStore.getH16RemoteIp(),
            ConfigStore.getG12G20RemotePort(),
            true,
            true
        )
    }

    /**
     * ping and connectInAfterPing default to false and go to TCPPipeline unchanged.
     */
    fun createTCPPipeline(serverIp: String, serverPort: Int, ping: Boolean = false, connectInAfterPing: Boolean = false): Pipeline {
        return TCPPipeline(serverIp, serverPort, ping, connectInAfterPing)
    }

    fun createUSBSerialPipeline(baudrate: Int): Pipeline {
        return USBSerialPortPipeline("0", baudrate)
    }

    /**
     * The four T10T12 factories pass the same first two arguments and differ only in
     * StreamType.StreamKind.
     */
    fun createT10T12VideoUSBSerialPipeline(): Pipeline {
        return T10T12USBSerialPortPipeline(
            "0",
            4_000_000,
            StreamType.StreamKind.VIDEO_STREAM
        )
    }

    fun createT10T12DataUSBSerialPipeline(): Pipeline {
        return T10T12USBSerialPortPipeline(
            "0",
            4_000_000,
            StreamType.StreamKind.DATA_STREAM
        )
    }

    fun createT10T12DebugUSBSerialPipeline(): Pipeline {
        return T10T12USBSerialPortPipeline(
            "0",
            4_000_000,
            StreamType.StreamKind.DEBUG_STREAM
        )
    }

    fun createT10T12GPSUSBSerialPipeline(): Pipeline {
        return T10T12USBSerialPortPipeline(
            "0",
            4_000_000,
            StreamType.StreamKind.GPS_STREAM
        )
    }
}
