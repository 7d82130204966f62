/*
 * Runs an offline upgrade of the S10 component by driving an UpdateControl and relaying its bytes
 * both ways: outgoing data goes to the subclass's sendData, and incoming data is fed back through
 * receiveData. startOfflineUpgrade checks the file, leaves IDLE under the lock, wires listener
 * callbacks that turn UpdateControl events into UpgradeProgressState updates, then starts the
 * control. Every state change passes through setProcessState, which records the state and reports
 * an UpgradeInfo with a percentage from calculateProcess. Failure, completion and stopUpgrade all
 * end in IDLE, and only IDLE admits a new start; otherwise the caller gets BusyException.
 */
package com.galbedex.rcsdk.internal.upgrade

import com.galbedex.rcsdk.base.UpgradeBase
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.error.BusyException
import com.galbedex.rcsdk.common.error.InvalidArgumentExecption
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.upgrade.ComponentType
import com.galbedex.rcsdk.common.upgrade.UpgradeInfo
import com.galbedex.rcsdk.common.upgrade.UpgradeProgressState
import com.galbedex.rcsdk.log.Logger
import com.galbedex.rcsdk.update.UpdateControl
import java.io.File

abstract class S10CustomInputOutputUpgrade : UpgradeBase() {
    private val lock = Any()
    /**
     * Guarded by lock; IDLE is the only state in which startOfflineUpgrade accepts a new upgrade.
     */
    private var processState: UpgradeProgressState = UpgradeProgressState.IDLE
    private var filePath: String = ""
    /**
     * Replaced on each start and cleared only by stopUpgrade; completion and failure reset the
     * state but leave this instance referenced.
     */
    private var mUpdateControl: UpdateControl? = null
    private var startUpgradingTime: Long = 0L
    override fun getComponentType(): ComponentType {
        return ComponentType.S10
    }

    fun notifyOnDisconnect() {
        Logger.getInstance().log("自定义 断开连接")
        // The state is read under the lock but the stop runs after it is released, so an upgrade
        // started in between can be stopped. Stopping keeps the old UpdateControl from reporting
        // into a later upgrade.
        if (synchronized(lock) { processState } != UpgradeProgressState.IDLE) {
            stopUpgrade()
        }
    }
    /**
     * Null input is ignored; otherwise the bytes are logged as UTF-8 text and handed to the
     * current control, and are dropped when there is none.
     */
    fun receiveData(data: ByteArray?) {
        if (data != null) {
            Logger.getInstance().log("自定义输入 读到数据:${String(data, Charsets.UTF_8)}")
            mUpdateControl?.handleReceivedData(data)
        }
    }
    override fun startOfflineUpgrade(
        filePath: String,
        args: Array<String>?,
        callback: CompletionCallback
    ) {
        Logger.getInstance().log("路径:$filePath")
        val file = File(filePath)
        // Checked before taking the lock, so a missing or non-regular file yields
        // InvalidArgumentExecption even while another upgrade is busy.
        if (!file.exists() || !file.isFile) {
            callOnResult(callback, InvalidArgumentExecption())
            return
        }
        synchronized(lock) {
            if (processState != UpgradeProgressState.IDLE) {
                callOnResult(callback, BusyException())
                return
            }
            this.filePath = filePath

            setProcessState(UpgradeProgressState.INITIALIZING)
            UpdateControl().also { mUpdateControl = it }.setListener(object : UpdateControl.UpdateListener {
                override fun onVersion(name: String, ver: Int) {
                    // 不处理
                }

                override fun onProgress(progress: Int) {
                    synchronized(lock) {
                        // Example: progress 50 reports 2 + 0.5 × 96 = 50%, and progress 100
                        // reports 98%.
                        setProcessState(UpgradeProgressState.TRANSFERRING, process = progress)
                    }
                }

                override fun onStart() {
                    synchronized(lock) {
                        setProcessState(UpgradeProgressState.TRANSFERRING, process = 0)
                    }
                }

                override fun onFailure(msg: String) {
                    // reset immediately follows with IDLE.
                    synchronized(lock) {
                        setProcessState(UpgradeProgressState.TRANSFER_FAILED, SkyException(5002, msg))
                    }
                    reset()
                }

                override fun onComplete() {
                    // Reports 98, 99 and 100% in turn before reset drops back to IDLE at 0%.
                    synchronized(lock) {
                        setProcessState(UpgradeProgressState.TRANSFER_SUCCESS)
                        setProcessState(UpgradeProgressState.UPGRADING)
                        setProcessState(UpgradeProgressState.UPGRADE_SUCCESS)
                    }
                    reset()
                }

                // The flag argument is not used; bytes go to the subclass transport first and are
                // logged after.
                override fun onSendData(datas: ByteArray, flag: Int) {
                    sendData(datas)
                    Logger.getInstance().log("自定义输出 发送数据:${String(datas, Charsets.UTF_8)}")
                }

            })
            mUpdateControl?.setFilePath(filePath)
            // Success is reported once the upgrade is set up and before start, so later progress
            // and failure arrive only through callOnUpdated.
            callOnResult(callback, null)
            startUpgradingTime = System.currentTimeMillis()
            // Runs while this thread still holds lock; JVM monitors are reentrant, so a callback
            // invoked synchronously on this thread can take it again.
            mUpdateControl?.start()
        }

    }

    /**
     * Always returns null and always reports IDLE, even when nothing was running.
     */
    override fun stopUpgrade(): SkyException? {
        synchronized(lock) {
            mUpdateControl?.stop()
            mUpdateControl = null
        }
        reset()
        return null
    }

    private fun reset() {
        synchronized(lock) {
            setProcessState(UpgradeProgressState.IDLE)
        }
    }

    /**
     * Callers hold lock; processState is assigned first because calculateProcess reads the field
     * rather than the state argument.
     */
    private fun setProcessState(
        state: UpgradeProgressState,
        error: SkyException? = null,
        process: Int = 0
    ) {
        processState = state
        val upgradeProcessState = calculateProcess(process)
        callOnUpdated(UpgradeInfo(upgradeProcessState, state, error))
    }

    // Maps the current state to an overall percentage; the transfer covers 2..98.
    private fun calculateProcess(process: Int): Int = when (processState) {
        UpgradeProgressState.IDLE -> 0
        UpgradeProgressState.INITIALIZING -> 1
        UpgradeProgressState.TRANSFERRING -> (2 + (process / 100.0f) * 96).toInt()
        UpgradeProgressState.TRANSFER_SUCCESS -> 98
        UpgradeProgressState.UPGRADING -> 99
        UpgradeProgressState.UPGRADE_SUCCESS -> 100
        else -> 0
    }

    abstract fun sendData(byteArray: ByteArray)
}
