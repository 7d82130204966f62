/*
 * Routes offline firmware upgrades to an upgrader chosen by ComponentType and forwards their
 * progress to registered listeners. startOfflineUpgrade creates each upgrader on first use and
 * links its progress callback so that every UpgradeInfo is logged and then passed to
 * upgradeInfoListeners. It then checks the part of UpgradeParam that matches the type and passes
 * the file path and an ordered string array to the upgrader. Argument errors are reported through
 * CallbackDispatcher and are not thrown. Upgraders are kept and reused across calls, and
 * stopUpgrade stops each one that has been created.
 */
package com.galbedex.rcsdk

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.error.InvalidArgumentExecption
import com.galbedex.rcsdk.common.error.NotSupportedException
import com.galbedex.rcsdk.common.upgrade.ComponentType
import com.galbedex.rcsdk.common.upgrade.UpgradeInfo
import com.galbedex.rcsdk.common.upgrade.UpgradeInfoListener
import com.galbedex.rcsdk.common.upgrade.UpgradeParam
import com.galbedex.rcsdk.core.CallbackDispatcher
import com.galbedex.rcsdk.core.ConfigStore
import com.galbedex.rcsdk.core.ConnectionHolder
import com.galbedex.rcsdk.internal.upgrade.Ar8030Upgrader
import com.galbedex.rcsdk.internal.upgrade.FtpUpgrader
import com.galbedex.rcsdk.internal.upgrade.Gr03McuUpgrader
import com.galbedex.rcsdk.internal.upgrade.RemoteControlUpgrader
import com.galbedex.rcsdk.internal.upgrade.SocFtpUpgrader
import com.galbedex.rcsdk.internal.upgrade.UsbUpgrader
import com.galbedex.rcsdk.log.Logger
import com.galbedex.rcsdk.product.AirlinkConnection

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

object UpgradeManager {
    /**
     * Each upgrader stays null until the first request for a matching component type and is then
     * kept; socFtpUpgrade serves both the TR01_AP/TR01_DEV branch and the
     * GR03_SOC/TR01_SOC/YL20_SOC branch.
     */
    private var ftpUpgrade: FtpUpgrader? = null
    private var socFtpUpgrade: SocFtpUpgrader? = null
    private var usbUpgrade: UsbUpgrader? = null
    private var aR8030Upgrade: Ar8030Upgrader? = null
    private var gr03MCUUpgrade: Gr03McuUpgrader? = null
    private var rcUpgrade: RemoteControlUpgrader? = null
    /**
     * Copy-on-write list: each forEach in a progress callback walks a snapshot, so listeners can
     * be added or removed from another thread, or from inside onUpdated, without disturbing a
     * delivery already under way.
     */
    internal val upgradeInfoListeners = CopyOnWriteArrayList<UpgradeInfoListener>()

    fun addUpgradeInfoListener(listener: UpgradeInfoListener) {
        // Adding the same listener twice has no effect, so each listener gets one onUpdated per
        // progress event.
        if (upgradeInfoListeners.contains(listener)) {
            return
        }
        upgradeInfoListeners.add(listener)
    }

    fun removeUpgradeInfoListener(listener: UpgradeInfoListener) {
        // Removing a listener that was never added does nothing.
        upgradeInfoListeners.remove(listener)
    }

    /**
     * 启动离线升级
     * @param type 组件类型
     * @param param 升级参数
     * @param filePath 升级文件路径
     * @param callback 升级结果回调
     */
    @Synchronized
    fun startOfflineUpgrade(
        type: ComponentType,
        param: UpgradeParam,
        filePath: String,
        callback: CompletionCallback
    ) {
        // The object lock covers the whole dispatch, so two callers cannot both see a null
        // upgrader and create two instances. The lock is released once the chosen upgrader's
        // startOfflineUpgrade returns. Types outside the listed cases fall through and do nothing,
        // and the callback is not invoked.
        when (type) {
            // C10P, C12, C13, C11 and EPTZ share one FtpUpgrader. All of them require
            // c10PC12UpgradeParam with a non-null ip.
            ComponentType.C10P, ComponentType.C12, ComponentType.C13, ComponentType.C11,
            ComponentType.EPTZ-> { // FTP升级
                if (ftpUpgrade == null) {
                    ftpUpgrade = FtpUpgrader(type).apply {
                        this.setUpgradeInfoListener(object : UpgradeInfoListener {
                            override fun onUpdated(upgradeInfo: UpgradeInfo) {
                                Logger.instance().log("更新进度 $upgradeInfo")
                                upgradeInfoListeners.forEach {
                                    it.onUpdated(upgradeInfo)
                                }
                            }
                        })
                    }
                } else {
                    // The kept instance was built for whichever type came first, so the current
                    // type is written back before use. This happens before validation, so a call
                    // that is then rejected still leaves the new type set.
                    ftpUpgrade!!.componentType = type
                }

                // 参数校验
                if (param.c10PC12UpgradeParam == null) {
                    // Validation failures go through CallbackDispatcher, and the method returns
                    // without starting the upgrader.
                    CallbackDispatcher.instance.dispatch {
                        callback.onResult(InvalidArgumentExecption())
                    }
                    return
                }
                if (param.c10PC12UpgradeParam?.ip == null) {
                    CallbackDispatcher.instance.dispatch {
                        callback.onResult(InvalidArgumentExecption("IP cannot null"))
                    }
                    return
                }

                // The array is positional and its order must match what FtpUpgrader reads. Values
                // come from ConfigStore, except the ip taken from the parameter, the remote
                // directory chosen by type and a fixed "5000".
                ftpUpgrade?.startOfflineUpgrade(
                    filePath,
                    arrayOf(
                        "${ConfigStore.instance.ftpUser()}",
                        "${param.c10PC12UpgradeParam?.ip}",
                        "${ConfigStore.instance.ftpUser()}",
                        "${ConfigStore.instance.ftpPort()}",
                        ConfigStore.instance.ftpPassword(),
                        ConfigStore.instance.ftpRootDir(),
                        when (type) {
                            // C10P uses its own remote directory; the other four types in this
                            // branch share remoteDir().
                            ComponentType.C10P -> ConfigStore.instance.c10RemoteDir()
                            ComponentType.C12, ComponentType.C13, ComponentType.C11, ComponentType.EPTZ -> ConfigStore.instance.remoteDir()
                            else -> ""
                        },
                        "5000"
                    ),
                    callback
                )
            }
            // TR01_AP and TR01_DEV reuse the same SocFtpUpgrader as the SOC branch below. Here
            // remoteDir comes from the parameter, and the two trailing entries are empty strings
            // instead of an md5 path and name.
            ComponentType.TR01_AP, ComponentType.TR01_DEV -> { // SOC FTP升级
                if (socFtpUpgrade == null) {
                    socFtpUpgrade = SocFtpUpgrader(type).apply {
                        this.setUpgradeInfoListener(object : UpgradeInfoListener {
                            override fun onUpdated(upgradeInfo: UpgradeInfo) {
                                Logger.instance().log("更新进度 $upgradeInfo")
                                upgradeInfoListeners.forEach {
                                    it.onUpdated(upgradeInfo)
                                }
                            }
                        })
                    }
                } else {
                    socFtpUpgrade!!.componentType = type
                }

                // 参数校验
                if (param.tR01AP_DEVUpgradeParam == null) {
                    CallbackDispatcher.instance.dispatch {
                        callback.onResult(InvalidArgumentExecption())
                    }
                    return
                }
                if (param.tR01AP_DEVUpgradeParam?.ip == null) {
                    CallbackDispatcher.instance.dispatch {
                        callback.onResult(InvalidArgumentExecption("IP cannot null"))
                    }
                    return
                }

                // The eighth entry is the bare file name, so "/sdcard/fw/tr01.bin" gives
                // "tr01.bin". A null remoteDir becomes an empty string.
                socFtpUpgrade?.startOfflineUpgrade(
                    filePath,
                    arrayOf(
                        "${ConfigStore.instance.ftpUser()}",
                        "${param.tR01AP_DEVUpgradeParam?.ip}",
                        "${ConfigStore.instance.ftpUser()}",
                        "${ConfigStore.instance.ftpPort()}",
                        ConfigStore.instance.ftpPassword(),
                        ConfigStore.instance.ftpRootDir(),
                        param.tR01AP_DEVUpgradeParam?.remoteDir ?: "",
                        File(filePath).name,
                        "",
                        ""
                    ),
                    callback
                )
            }
            // These SOC types also require md5FilePath, which fills the last two entries with its
            // full path and its file name.
            ComponentType.GR03_SOC, ComponentType.TR01_SOC,
            ComponentType.YL20_SOC -> { // SOC FTP升级
                if (socFtpUpgrade == null) {
                    socFtpUpgrade = SocFtpUpgrader(type).apply {
                        this.setUpgradeInfoListener(object : UpgradeInfoListener {
                            override fun onUpdated(upgradeInfo: UpgradeInfo) {
                                Logger.instance().log("更新进度 $upgradeInfo")
                                upgradeInfoListeners.forEach {
                                    it.onUpdated(upgradeInfo)
                                }
                            }
                        })
                    }
                } else {
                    socFtpUpgrade!!.componentType = type
                }

                // 参数校验
                if (param.gR03UpgradeParam == null) {
                    CallbackDispatcher.instance.dispatch {
                        callback.onResult(InvalidArgumentExecption())
                    }
                    return
                }
                if (param.gR03UpgradeParam?.ip == null) {
                    CallbackDispatcher.instance.dispatch {
                        callback.onResult(InvalidArgumentExecption("IP cannot null"))
                    }
                    return
                }
                if (param.gR03UpgradeParam?.md5FilePath == null) {
                    CallbackDispatcher.instance.dispatch {
                        callback.onResult(InvalidArgumentExecption("md5FilePath cannot null"))
                    }
                    return
                }

                // With md5FilePath "/data/up/soc.md5", the last two entries are "/data/up/soc.md5"
                // and "soc.md5".
                socFtpUpgrade?.startOfflineUpgrade(
                    filePath,
                    arrayOf(
                        "${ConfigStore.instance.ftpUser()}",
                        "${param.gR03UpgradeParam?.ip}",
                        "${ConfigStore.instance.ftpUser()}",
                        "${ConfigStore.instance.ftpPort()}",
                        ConfigStore.instance.ftpPassword(),
                        ConfigStore.instance.ftpRootDir(),
                        param.gR03UpgradeParam?.remoteDir ?: "",
                        File(filePath).name,
                        param.gR03UpgradeParam?.md5FilePath ?: "",
                        File("${param.gR03UpgradeParam?.md5FilePath}").name
                    ),
                    callback
                )
            }
            // This branch sends a three-entry array: mcuUser(), the interpolated ip and mcuUser()
            // again. The instance holds no component type, so nothing is reset when it is reused.
            ComponentType.GR03_MCU -> {
                if (gr03MCUUpgrade == null) {
                    gr03MCUUpgrade = Gr03McuUpgrader().apply {
                        this.setUpgradeInfoListener(object : UpgradeInfoListener {
                            override fun onUpdated(upgradeInfo: UpgradeInfo) {
                                Logger.instance().log("更新进度 $upgradeInfo")
                                upgradeInfoListeners.forEach {
                                    it.onUpdated(upgradeInfo)
                                }
                            }
                        })
                    }
                }

                gr03MCUUpgrade?.startOfflineUpgrade(
                    filePath,
                    arrayOf(
                        "${ConfigStore.instance.mcuUser()}",
                        "${param.gR03MCUUpgradeParam?.ip}",
                        "${ConfigStore.instance.mcuUser()}"
                    ),
                    callback
                )
            }
            // S10 uses the USB upgrader with two fixed string arguments and does not read param.
            ComponentType.S10 -> {
                if (usbUpgrade == null) {
                    usbUpgrade = UsbUpgrader().apply {
                        this.setUpgradeInfoListener(object : UpgradeInfoListener {
                            override fun onUpdated(upgradeInfo: UpgradeInfo) {
                                Logger.instance().log("更新进度 $upgradeInfo")
                                upgradeInfoListeners.forEach {
                                    it.onUpdated(upgradeInfo)
                                }
                            }
                        })
                    }
                }

                usbUpgrade?.startOfflineUpgrade(
                    filePath,
                    arrayOf(
                        "0",
                        "115200"
                    ),
                    callback
                )
            }
            // G12AIRLINK needs the current connection to be an AirlinkConnection that exposes a
            // transport. Otherwise the caller gets NotSupportedException through the dispatcher.
            ComponentType.G12AIRLINK -> {
                val transport =
                    (ConnectionHolder.instance.connection() as? AirlinkConnection)?.transport()
                if (transport != null) {
                    // The upgrader is built once with the transport seen on first use. Later calls
                    // reuse that instance and check the current transport only to decide whether
                    // to continue.
                    if (aR8030Upgrade == null) {
                        aR8030Upgrade = Ar8030Upgrader(transport).apply {
                            this.setUpgradeInfoListener(object : UpgradeInfoListener {
                                override fun onUpdated(upgradeInfo: UpgradeInfo) {
                                    Logger.instance().log("更新进度 $upgradeInfo")
                                    upgradeInfoListeners.forEach {
                                        it.onUpdated(upgradeInfo)
                                    }
                                }
                            })
                        }
                    }

                    // This check runs after the upgrader is created, so a call with a missing
                    // parameter still leaves an instance stored.
                    if (param.g12AIRLINKUpgradeParam == null) {
                        CallbackDispatcher.instance.dispatch {
                            callback.onResult(InvalidArgumentExecption())
                        }
                        return
                    }
                    val isRemote = param.g12AIRLINKUpgradeParam!!.isRemote

                    // isRemote is encoded as "1" or "0" in a one-entry array.
                    aR8030Upgrade?.startOfflineUpgrade(
                        filePath,
                        arrayOf(if (isRemote) "1" else "0"),
                        callback
                    )
                } else {
                    CallbackDispatcher.instance.dispatch {
                        callback.onResult(NotSupportedException())
                    }
                }
            }
            // RC uses its own upgrader, whose progress is logged with a separate prefix.
            ComponentType.RC -> {
                if (rcUpgrade == null) {
                    rcUpgrade = RemoteControlUpgrader().apply {
                        this.setUpgradeInfoListener(object : UpgradeInfoListener {
                            override fun onUpdated(upgradeInfo: UpgradeInfo) {
                                Logger.instance().log("遥控器 更新进度 $upgradeInfo")
                                upgradeInfoListeners.forEach {
                                    it.onUpdated(upgradeInfo)
                                }
                            }
                        })
                    }
                }
                // Any run already under way on the remote-control upgrader is stopped before a new
                // one starts, so repeated calls restart instead of overlapping.
                rcUpgrade?.stopUpgrade()
                // No extra arguments are passed; only the file path and callback are used.
                rcUpgrade?.startOfflineUpgrade(
                    filePath,
                    arrayOf<String>(),
                    callback
                )
            }
            else -> {}
        }
    }

    /**
     * Stops every upgrader created so far, whichever component is being upgraded. Upgraders never
     * requested are still null and are skipped.
     */
    fun stopUpgrade() {
        ftpUpgrade?.stopUpgrade()
        socFtpUpgrade?.stopUpgrade()
        usbUpgrade?.stopUpgrade()
        aR8030Upgrade?.stopUpgrade()
        gr03MCUUpgrade?.stopUpgrade()
        rcUpgrade?.stopUpgrade()
    }
}
