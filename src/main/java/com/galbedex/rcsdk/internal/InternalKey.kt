/*
 * Holds process-wide internal settings and key definitions for the SDK. The mutable fields
 * onlyConnect, isRCApAtAr8030 and ar8030LogPath are global state readable and writable from
 * anywhere. isAr8030Pairing and the ar8030LogPath setter reach into whatever connection
 * ConnectionHolder currently holds, and act only when it is an AirlinkConnection; otherwise
 * pairing reads as false. Each KeyInfo is built once when the object is first used, and each one
 * restricts allowRead to a fixed list of package names. Every key except the serial number key
 * targets "0" through DeviceTarget and uses OnlyKeyId queueing.
 */
package com.galbedex.rcsdk.internal

import com.galbedex.rcsdk.common.EmptyMsg
import com.galbedex.rcsdk.common.airlink.PairParam
import com.galbedex.rcsdk.core.ConnectionHolder
import com.galbedex.rcsdk.product.AirlinkConnection
import com.galbedex.rcsdk.internal.product.ar8030.AR8030Helper
import com.galbedex.rcsdk.key.info.KeyInfo
import com.galbedex.rcsdk.valuetype.DeviceTarget
import com.galbedex.rcsdk.valuetype.ObjectValueType
import com.galbedex.rcsdk.spec.RcSkyEmptyMsgSpec
import com.galbedex.rcsdk.spec.RcSkyStringSpec
import com.galbedex.rcsdk.command.PairingCommand
import com.galbedex.rcsdk.keyspec.SerialNumberSpec

/**
 * Being a Kotlin object, there is one instance shared by the whole process, so a change to any
 * field is seen by every caller.
 */
object InternalKey {

    /**
     * These three constants are the allowed values for onlyConnect, matching the numbering listed
     * in its comment.
     */
    const val ONLY_CONNECT_NONE = 0
    const val ONLY_CONNECT_AIRLINK = 1
    const val ONLY_CONNECT_RC = 2

    /**
     * 是否只连接AirLink
     * 0:无
     * 1:AirLink
     * 2:RC
     */
    var onlyConnect = ONLY_CONNECT_NONE
    /**
     * AR8030是否是RC
     */
    var isRCApAtAr8030 = true

    /**
     * AR8030是否正在配对
     */
    val isAr8030Pairing: Boolean
        get() = (ConnectionHolder.instance.connection as? AirlinkConnection)?.transport?.isPairing() ?: false

    /**
     * AR8030 是否保存日志
     */
    var ar8030LogPath: String? = null
        set(value) {
            // The field is stored first, so reading ar8030LogPath returns the new value even when
            // no Airlink connection is active.
            field = value
            (ConnectionHolder.instance.connection as? AirlinkConnection)?.let {
                // Log saving on the active transport is switched on for any non-null path and off
                // for null; only that on/off state is passed here, not the path itself.
                it.transport?.setLogSave(value != null, null)
            }
             // This runs on every assignment, with or without an AirlinkConnection, so
             // AR8030Helper always receives the path or null.
             AR8030Helper.setLogSave(value)
        }

    /**
     * 获得序列号
     */
    val keySerialNumber: KeyInfo<String> = KeyInfo.Builder<String>()
        .setCanGet(true)
        .setCanSet(true)
        .build("InternalKey_KeySerialNumber",
            SerialNumberSpec(),
            ObjectValueType::class.java,
            allowRead = arrayOf(
                "com.galbedex.rctool",
                "com.galbedex.rctool.debug"
            )
        )

    /**
     * 设置遥控器network
     */
    val keyG12RCConfig = KeyInfo.Builder<String>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyG12RCConfig",
            RcSkyStringSpec(false),
            targetClass = DeviceTarget::class.java,
            target = arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId,
            allowRead = arrayOf(
                "com.galbedex.rctool",
                "com.galbedex.rctool.debug",
                "com.galbedex.devicetool",
                "com.galbedex.devicetool.debug"
            )
        )

    /**
     * Built like the RC config key, except that true instead of false is passed to
     * RcSkyStringSpec.
     */
    val keyG12SkyConfig = KeyInfo.Builder<String>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyG12SkyConfig",
            RcSkyStringSpec(true),
            targetClass = DeviceTarget::class.java,
            target = arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId,
            allowRead = arrayOf(
                "com.galbedex.rctool",
                "com.galbedex.rctool.debug",
                "com.galbedex.devicetool",
                "com.galbedex.devicetool.debug"
            )
        )

    /**
     * 重置遥控器network
     */
    val keyG12RCResetConfig = KeyInfo.Builder<EmptyMsg>()
        .setCanAction(true)
        .build(
            "AirLinkKey_KeyG12RCConfig",
            RcSkyEmptyMsgSpec(false),
            targetClass = DeviceTarget::class.java,
            target = arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId,
            allowRead = arrayOf(
                "com.galbedex.rctool",
                "com.galbedex.rctool.debug",
                "com.galbedex.devicetool",
                "com.galbedex.devicetool.debug"
            )
        )

    /**
     * An action-only key with no get or set, differing from the RC reset key only by passing true
     * to RcSkyEmptyMsgSpec.
     */
    val keyG12SkyResetConfig = KeyInfo.Builder<EmptyMsg>()
        .setCanAction(true)
        .build(
            "AirLinkKey_KeyG12RCConfig",
            RcSkyEmptyMsgSpec(true),
            targetClass = DeviceTarget::class.java,
            target = arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId,
            allowRead = arrayOf(
                "com.galbedex.rctool",
                "com.galbedex.rctool.debug",
                "com.galbedex.devicetool",
                "com.galbedex.devicetool.debug"
            )
        )


    /**
     * 在设置mac地址时进行配对
     */
    val keyRequestPairingAtSetMac: KeyInfo<PairParam> = KeyInfo.Builder<PairParam>()
        .setCanSet(true)
        .build(
            "InternalKey_KeyRequestPairingAtSetMac",
            PairingCommand(1),
            targetClass = DeviceTarget::class.java,
            target = arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId,
            allowRead = arrayOf(
                "com.galbedex.rctool",
                "com.galbedex.rctool.debug",
                "com.galbedex.devicetool",
                "com.galbedex.devicetool.debug"
            )
        )


}
