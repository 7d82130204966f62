/*
 * Turns a stream of button value packets into actions. receiveButtonData copies each packet into a
 * shared array and bumps a counter under buttonLock. The HandleButtonThread launched by start()
 * waits on that lock. Whenever the counter has moved, it snapshots the array and the config list
 * and passes each configured button to the handler given to setConfig. Nothing is dispatched until
 * both start() and setConfig have run. Handler results are posted to the main thread for the
 * listeners.
 */
package com.galbedex.rcsdk.common.button

import android.os.Handler
import android.os.Looper
import com.galbedex.rcsdk.RCSDKManager
import com.galbedex.rcsdk.common.DeviceType
import java.util.concurrent.CopyOnWriteArrayList

class ButtonHelper {
    companion object {
        fun createDefaultConfig() : List<ButtonConfig> {
            // Chooses the default layout from the device type. Any type not listed gets an empty
            // list, so no button triggers an action.
            return when (RCSDKManager.getDeviceType()) {
                DeviceType.H30, DeviceType.G30 -> {
                    createH30DefaultConfig()
                }
                DeviceType.H20, DeviceType.G20 -> {
                    createH20DefaultConfig()
                }
                DeviceType.H16, DeviceType.G16 -> {
                    createH16DefaultConfig()
                }
                DeviceType.H12Pro, DeviceType.G12-> {
                    createH12ProDefaultConfigAtLeftPitch()
                }
                else -> {
                    arrayListOf<ButtonConfig>()
                }

            }
        }
        /**
         * 创建H30的默认配置
         */
        fun createH30DefaultConfig(): List<ButtonConfig> {
            return arrayListOf(
                ButtonConfig(12, ButtonAction.GIMBAL_YAW, HandleButtonMode.ALWAYS),
                ButtonConfig(13, ButtonAction.GIMBAL_PITCH, HandleButtonMode.ALWAYS))
        }

        /**
         * 创建H20的默认配置
         */
        fun createH20DefaultConfig() : List<ButtonConfig> {
            return arrayListOf(
                ButtonConfig(6, ButtonAction.CAMERA_TAKE_PICTURE, HandleButtonMode.CHANGE),
                ButtonConfig(13, ButtonAction.GIMBAL_PITCH_REVERSE, HandleButtonMode.ALWAYS),
            )
        }

        /**
         * 创建H16的默认配置
         */
        fun createH16DefaultConfig(): List<ButtonConfig> {
            return arrayListOf(
                ButtonConfig(12, ButtonAction.GIMBAL_YAW, HandleButtonMode.ALWAYS),
                ButtonConfig(13, ButtonAction.GIMBAL_PITCH, HandleButtonMode.ALWAYS))
        }

        /**
         * 创建H12的默认配置
         */
        fun createH12ProDefaultConfigAtLeftPitch() : List<ButtonConfig> {
            return arrayListOf(
                ButtonConfig(10, ButtonAction.GIMBAL_YAW, HandleButtonMode.ALWAYS),
                ButtonConfig(11, ButtonAction.GIMBAL_PITCH_REVERSE, HandleButtonMode.ALWAYS),
            )
        }

        /**
         * Mirror of the left-pitch layout: index 11 drives reversed yaw and index 10 drives plain
         * pitch.
         */
        fun createH12ProDefaultConfigAtLeftYaw() : List<ButtonConfig> {
            return arrayListOf(
                ButtonConfig(11, ButtonAction.GIMBAL_YAW_REVERSE, HandleButtonMode.ALWAYS),
                ButtonConfig(10, ButtonAction.GIMBAL_PITCH, HandleButtonMode.ALWAYS)
            )
        }

    }
    private var handleButtonThread: HandleButtonThread? = null
    /**
     * Fixed size of the shared and snapshot arrays. Configs whose button index is outside 0 to 15
     * are skipped.
     */
    private val BUTTON_COUNT = 16
    private val configLock = Any()
    private val buttonLock = Object()
    private val configs = ArrayList<ButtonConfig>()

    /**
     * The thread handles data only when buttonReceiveIndex differs from this value. Both counters
     * are guarded by buttonLock and stay in the range 0 to 254.
     */
    private var buttonHandleIndex = 0
    private var buttonReceiveIndex = 0

    private val buttonArray = IntArray(BUTTON_COUNT)

    private val listeners : MutableList<ButtonHandlerListener> = CopyOnWriteArrayList<ButtonHandlerListener>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var buttonHandler : ButtonHandler? = null

    /**
     * 添加摇杆事件监听器
     */
    fun addListener(listener : ButtonHandlerListener) {
        listeners.add(listener)
    }

    fun receiveButtonData(buttonArray : IntArray) {
        // Packets longer than 16 are cut to their first 16 values. Shorter ones overwrite only
        // their leading slots, so a 10-value packet leaves slots 10 to 15 holding the previous
        // packet's values.
        if (buttonArray.size >= BUTTON_COUNT) {
            synchronized(buttonLock) {
                System.arraycopy(buttonArray, 0, this.buttonArray, 0, BUTTON_COUNT)
                // The counter wraps at 255, so 254 becomes 0. notify wakes the thread if it is
                // waiting for data.
                buttonReceiveIndex = (++buttonReceiveIndex) % 255
                buttonLock.notify()
            }
        } else {
            synchronized(buttonLock) {
                System.arraycopy(buttonArray, 0, this.buttonArray, 0, buttonArray.size)
                buttonReceiveIndex = (++buttonReceiveIndex) % 255
                buttonLock.notify()
            }
        }

    }

    /**
     * 移除摇杆事件监听器
     */
    fun removeListener(listener : ButtonHandlerListener) {
        listeners.remove(listener)
    }

    /**
     * 设置配置和处理
     * @param configs 配置列表
     * @param buttonHandler 摇杆事件处理
     */
    fun setConfig(configs : List<ButtonConfig>, buttonHandler : ButtonHandler) {
        // The whole list is replaced under configLock. The thread holds the same lock while
        // copying, so it never sees a half-filled list.
        synchronized(configLock) {
            this.configs.clear()
            this.configs.addAll(configs)
            this.buttonHandler = buttonHandler
        }
    }

    /**
     * The previous thread is closed on a helper thread because syncClose joins, which would
     * otherwise block the caller. The new thread starts at once.
     */
    @Synchronized
    fun start() {
        val handleButtonThread = this.handleButtonThread
        if (handleButtonThread != null) {
            Thread({ handleButtonThread.syncClose() }).start()
        }
        this.handleButtonThread = HandleButtonThread()
        this.handleButtonThread?.start()
    }

    @Synchronized
    fun stop() {
        val handleButtonThread = this.handleButtonThread
        if (handleButtonThread != null) {
            Thread({ handleButtonThread.syncClose() }).start()
        }
        this.handleButtonThread = null
    }

    /**
     * 处理摇杆事件的线程
     */
    inner class HandleButtonThread : Thread() {
        /**
         * Last value for each button index, kept per thread. After a restart, the first reading of
         * each button has no previous value.
         */
        private val oldButtonValue = HashMap<Int, Int>()
        private var isRun = false

        override fun interrupt() {
            isRun = false
            super.interrupt()
        }

        override fun run() {
            super.run()
            val list = ArrayList<ButtonConfig>()
            val buttonArray = IntArray(BUTTON_COUNT)
            while (isRun) {
                list.clear()
                synchronized(configLock) {
                    list.addAll(configs)
                }
                var skipFlag = false
                synchronized(buttonLock) {
                    // With no new packet, the thread waits up to 100 ms and loops again, so config
                    // changes and the stop flag are rechecked at least that often.
                    if (buttonReceiveIndex == buttonHandleIndex) {
                        buttonLock.wait(100)
                        skipFlag = true
                    } else {
                        // Copies into a local snapshot so handlers read stable values while
                        // receiveButtonData keeps writing the shared array.
                        System.arraycopy(this@ButtonHelper.buttonArray, 0, buttonArray, 0, BUTTON_COUNT)
                        buttonHandleIndex = buttonReceiveIndex
                    }
                }
                if (skipFlag) {
                    continue
                }

                // Without a handler, the packet is still marked handled, so it is dropped rather
                // than kept for later.
                val handler = buttonHandler
                handler?:continue
                handleButton(buttonArray, list, handler)
            }
        }

        private fun handleButton(buttonArray : IntArray, configs : ArrayList<ButtonConfig>, handler: ButtonHandler) {
            for(config in configs) {
                if (config.button < 0 || config.button >= BUTTON_COUNT) {
                    continue
                }
                val newValue = buttonArray[config.button]
                val oldValue = oldButtonValue[config.button]
                oldButtonValue[config.button] = newValue
                when(config.handleButtonMode) {
                    // Fires only when a stored previous value exists and differs from the new one.
                    // The first reading just sets the baseline. For example, readings 0, 0, 1 fire
                    // once, with old 0 and new 1.
                    HandleButtonMode.CHANGE -> {
                        if (oldValue == null || newValue != oldValue) {
                            if (oldValue != null) {
                                // A null error in the completion means success. The result goes to
                                // listeners on the main thread, and one listener throwing does not
                                // stop the rest.
                                handler.onHandleButton(config.action, oldValue, newValue, buttonArray) { e ->
                                    mainHandler.post {
                                        for (listener in listeners) {
                                            try {
                                                listener.onButtonActionResult(config.action, e == null)
                                            } catch (e : Exception) {}
                                        }
                                    }
                                }
                            }
                        }
                    }
                    HandleButtonMode.ALWAYS -> {
                        // Fires on every new packet, even if the value is unchanged. On the first
                        // reading, the old value equals the new one.
                        handler.onHandleButton(config.action, oldValue ?: newValue, newValue, buttonArray) { e ->
                            mainHandler.post {
                                for (listener in listeners) {
                                    try {
                                        listener.onButtonActionResult(config.action, e == null)
                                    } catch (e : Exception) {}
                                }
                            }
                        }
                    }
                }
            }
        }

        override fun start() {
            isRun = true
            super.start()
        }

        /**
         * Clears the flag, then wakes a thread waiting on buttonLock so it exits without sitting
         * out the 100 ms wait, then joins it. If join throws, it falls back to interrupting the
         * thread.
         */
        fun syncClose() {
            isRun = false
            try {
                synchronized(buttonLock) {
                    buttonLock.notifyAll()
                }
                join()
            } catch (e : Exception) {
                try {
                    interrupt()
                } catch (e : Exception) {}
            }
        }
    }
}
