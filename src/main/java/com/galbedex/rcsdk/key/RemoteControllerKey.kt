/*
 * Declares the remote controller's keys as KeyInfo values on a singleton object, each built when
 * the object is first used. Every key pairs an id string with a spec object and a value-type
 * class, and the builder flags decide whether it can be got, set, run as an action or listened to.
 * All keys except KeyRequestPairing and KeyH16Channels pass QueueMode.OnlyKeyId; those two use the
 * builder's default. The Boolean GPIO keys share one id string, turn off caching and retry, and
 * are told apart only by their spec and its path.
 */
package com.galbedex.rcsdk.key

import com.galbedex.rcsdk.common.DeviceType
import com.galbedex.rcsdk.common.EmptyMsg
import com.galbedex.rcsdk.common.remotecontroller.ButtonLockMode
import com.galbedex.rcsdk.common.remotecontroller.ChannelSettings
import com.galbedex.rcsdk.common.remotecontroller.CoachMode
import com.galbedex.rcsdk.common.remotecontroller.ControlMode
import com.galbedex.rcsdk.common.remotecontroller.H12ChannelSettings
import com.galbedex.rcsdk.common.remotecontroller.MixedControlAndNoReturnCenter
import com.galbedex.rcsdk.common.remotecontroller.RollerMode
import com.galbedex.rcsdk.common.remotecontroller.SaveButtonValue
import com.galbedex.rcsdk.common.remotecontroller.ToneAndLongPress
import com.galbedex.rcsdk.key.info.KeyInfo
import com.galbedex.rcsdk.valuetype.BooleanType
import com.galbedex.rcsdk.valuetype.ChannelArrayType
import com.galbedex.rcsdk.valuetype.ChannelSettingsType
import com.galbedex.rcsdk.valuetype.DeviceTarget
import com.galbedex.rcsdk.valuetype.EmptyMsgType
import com.galbedex.rcsdk.valuetype.IntArrayType
import com.galbedex.rcsdk.valuetype.ObjectValueType
import com.galbedex.rcsdk.valuetype.StringType
import com.galbedex.rcsdk.keyspec.ButtonLockModeSpec
import com.galbedex.rcsdk.keyspec.ButtonToneSpec
import com.galbedex.rcsdk.keyspec.ChannelSettingsSpec
import com.galbedex.rcsdk.keyspec.ChannelsSpec
import com.galbedex.rcsdk.keyspec.CoachModeSpec
import com.galbedex.rcsdk.keyspec.ControlModeSpec
import com.galbedex.rcsdk.keyspec.CustomDataSpec
import com.galbedex.rcsdk.keyspec.FanGpioSpec
import com.galbedex.rcsdk.keyspec.H12ChannelSpec
import com.galbedex.rcsdk.keyspec.H16ChannelsSpec
import com.galbedex.rcsdk.keyspec.MixedControlSpec
import com.galbedex.rcsdk.keyspec.ModelSpec
import com.galbedex.rcsdk.keyspec.PairingSpec
import com.galbedex.rcsdk.keyspec.PowerGpioSpec
import com.galbedex.rcsdk.keyspec.RollerModeSpec
import com.galbedex.rcsdk.keyspec.SaveButtonValueSpec
import com.galbedex.rcsdk.keyspec.SerialNumberSpec
import com.galbedex.rcsdk.keyspec.StopPairSpec
import com.galbedex.rcsdk.keyspec.ToneLongPressSpec
import com.galbedex.rcsdk.keyspec.VersionSpec

/**
 * Keys for Remote Controller.
 */
object RemoteControllerKey {

    /**
     * Sets and gets the control mode on Remote Controller.
     */
    val KeyControlMode: KeyInfo<ControlMode> = KeyInfo.Builder<ControlMode>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyControlMode",
            ControlModeSpec(),
            ObjectValueType::class.java,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * Settings for the H12 layout travel as a plain object through ObjectValueType, unlike
     * KeyChannelSettings, which has its own value type.
     */
    val KeyH12ChannelSettings: KeyInfo<H12ChannelSettings> = KeyInfo.Builder<H12ChannelSettings>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyH12ChannelSettings",
            H12ChannelSpec(),
            ObjectValueType::class.java,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * The only key here whose value type is ChannelSettingsType; the other object-valued keys use
     * ObjectValueType.
     */
    val KeyChannelSettings: KeyInfo<ChannelSettings> = KeyInfo.Builder<ChannelSettings>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyChannelSettings",
            ChannelSettingsSpec(),
            ChannelSettingsType::class.java,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * Action-only; PairingSpec receives 0, no extra argument array is passed, and the queue mode
     * is left at the builder default.
     */
    val KeyRequestPairing: KeyInfo<EmptyMsg> = KeyInfo.Builder<EmptyMsg>()
        .setCanAction(true)
        .build(
            "RemoteControllerKey_KeyRequestPairing",
            PairingSpec(0),
            EmptyMsgType::class.java
        )

    /**
     * Unlike pairing, this action uses DeviceTarget as its value type, passes the argument array
     * ["0"] and sets OnlyKeyId queueing.
     */
    val KeyRequestStopPair: KeyInfo<EmptyMsg> = KeyInfo.Builder<EmptyMsg>()
        .setCanAction(true)
        .build(
            "RemoteControllerKey_KeyRequestStopPair",
            StopPairSpec(),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )


    /**
     * Read-only; typed as String but built with ObjectValueType, whereas KeyModel and KeyVersion
     * use StringType.
     */
    val KeySerialNumber: KeyInfo<String> = KeyInfo.Builder<String>()
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeySerialNumber",
            SerialNumberSpec(),
            ObjectValueType::class.java,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * Read-only channel values as an IntArray through IntArrayType; KeyH16Channels has the same
     * Kotlin type but can only be listened to.
     */
    val KeyChannels: KeyInfo<IntArray> = KeyInfo.Builder<IntArray>()
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyChannels",
            ChannelsSpec(),
            IntArrayType::class.java,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * The only listen-only key here: values arrive through ChannelArrayType rather than
     * IntArrayType, and no queue mode is given.
     */
    val KeyH16Channels: KeyInfo<IntArray> = KeyInfo.Builder<IntArray>()
        .setCanListen(true)
        .build(
            "RemoteControllerKey_KeyH16Channels",
            H16ChannelsSpec(),
            ChannelArrayType::class.java
        )

    /**
     * Read and write, passed as a CoachMode object through ObjectValueType like most settings
     * keys.
     */
    val KeyCoachMode: KeyInfo<CoachMode> = KeyInfo.Builder<CoachMode>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyCoachMode",
            CoachModeSpec(),
            ObjectValueType::class.java,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * Raw bytes are both readable and writable, yet go through the generic ObjectValueType rather
     * than a byte-specific type.
     */
    val KeyCustomData: KeyInfo<ByteArray> = KeyInfo.Builder<ByteArray>()
        .setCanGet(true)
        .setCanSet(true)
        .build(
            "RemoteControllerKey_KeyCustomData",
            CustomDataSpec(),
            ObjectValueType::class.java,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * Read-only; one of only two keys built with StringType, the other being KeyVersion.
     */
    val KeyModel: KeyInfo<String> = KeyInfo.Builder<String>()
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyModel",
            ModelSpec(),
            StringType::class.java,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * Read-only; same shape as KeyModel with only the id and spec changed.
     */
    val KeyVersion: KeyInfo<String> = KeyInfo.Builder<String>()
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyVersion",
            VersionSpec(),
            StringType::class.java,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * Its id is the shared "RemoteControllerKey_KeyGPIO", so FanGpioSpec, built without a path, is
     * what tells it apart; cache and retry are both off.
     */
    val KeyFanEnable: KeyInfo<Boolean> = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyGPIO",
            FanGpioSpec(),
            BooleanType::class.java,
            isCache = false,
            isRetry = false,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * Backed by PowerGpioSpec with a sysfs file path and no DeviceType, unlike the motor and LED
     * keys, which pass DeviceType.TC3.
     */
    val KeyModule915Enable: KeyInfo<Boolean> = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyGPIO",
            PowerGpioSpec("/sys/bus/platform/devices/soc:gpio-ctl/meig_m915_power_gpio65"),
            BooleanType::class.java,
            isCache = false,
            isRetry = false,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * Same construction as KeyModule915Enable; only the sysfs path given to PowerGpioSpec differs.
     */
    val KeyModuleGLinkEnable: KeyInfo<Boolean> = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyGPIO",
            PowerGpioSpec("/sys/bus/platform/devices/soc:gpio-ctl/meig_p401d_power_gpio68"),
            BooleanType::class.java,
            isCache = false,
            isRetry = false,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * A Boolean key that uses ObjectValueType, not BooleanType, and does not pass isCache or
     * isRetry, so the builder's defaults apply where the GPIO keys turn both off.
     */
    val KeyButtonTone: KeyInfo<Boolean> = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyButtonTone",
            ButtonToneSpec(),
            ObjectValueType::class.java,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * Tone and long-press settings read and written together as one ToneAndLongPress object.
     */
    val KeyButtonToneAndLongPress: KeyInfo<ToneAndLongPress> = KeyInfo.Builder<ToneAndLongPress>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyButtonToneAndLongPress",
            ToneLongPressSpec(),
            ObjectValueType::class.java,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * Saved button values, read and written as one SaveButtonValue object through ObjectValueType.
     */
    val KeyButtonSaveValue: KeyInfo<SaveButtonValue> = KeyInfo.Builder<SaveButtonValue>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyButtonSaveValue",
            SaveButtonValueSpec(),
            ObjectValueType::class.java,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * Read and written as a RollerMode object; built exactly like KeyCoachMode apart from id and
     * spec.
     */
    val KeyRollerMode: KeyInfo<RollerMode> = KeyInfo.Builder<RollerMode>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyRollerMode",
            RollerModeSpec(),
            ObjectValueType::class.java,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * Mixed control and no-return-center settings travel together as one object through
     * MixedControlSpec.
     */
    val KeyMixedControlAndNoReturnCenter: KeyInfo<MixedControlAndNoReturnCenter> =
        KeyInfo.Builder<MixedControlAndNoReturnCenter>()
            .setCanSet(true)
            .setCanGet(true)
            .build(
                "RemoteControllerKey_KeyMixedControlAndNoReturnCenter",
                MixedControlSpec(),
                ObjectValueType::class.java,
                queueMode = KeyInfo.QueueMode.OnlyKeyId
            )

    /**
     * Read and written through ButtonLockModeSpec with the same flags as the other settings keys.
     */
    val KeyButtonLockMode: KeyInfo<ButtonLockMode> = KeyInfo.Builder<ButtonLockMode>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyButtonLockMode",
            ButtonLockModeSpec(),
            ObjectValueType::class.java,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * PowerGpioSpec gets DeviceType.TC3 here, and its path sits under a different sysfs root than
     * the paths of the 915 and GLink keys.
     */
    val KeyMotorEnable: KeyInfo<Boolean> = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyGPIO",
            PowerGpioSpec("/sys/devices/platform/soc/soc:gpio-ctl/meig_at32_power_gpio157", DeviceType.TC3),
            BooleanType::class.java,
            isCache = false,
            isRetry = false,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * The three LED keys differ only in the final segment of the sysfs path given to
     * PowerGpioSpec, all with DeviceType.TC3.
     */
    val KeyLEDGreenEnable: KeyInfo<Boolean> = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyGPIO",
            PowerGpioSpec("/sys/devices/platform/soc/soc:gpioled/led_g", DeviceType.TC3),
            BooleanType::class.java,
            isCache = false,
            isRetry = false,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * Built like KeyLEDGreenEnable with its own path.
     */
    val KeyLEDYellowEnable: KeyInfo<Boolean> = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyGPIO",
            PowerGpioSpec("/sys/devices/platform/soc/soc:gpioled/led_y", DeviceType.TC3),
            BooleanType::class.java,
            isCache = false,
            isRetry = false,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * Like every GPIO key, it sets isCache and isRetry to false and reuses the shared GPIO id.
     */
    val KeyLEDRedEnable: KeyInfo<Boolean> = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "RemoteControllerKey_KeyGPIO",
            PowerGpioSpec("/sys/devices/platform/soc/soc:gpioled/led_r", DeviceType.TC3),
            BooleanType::class.java,
            isCache = false,
            isRetry = false,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
}
