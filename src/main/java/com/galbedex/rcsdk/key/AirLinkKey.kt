/*
 * Declares one singleton catalogue of air-link keys. Each property is a KeyInfo made the same way:
 * capability flags are set on KeyInfo.Builder, then build is called with an identifier string, a
 * command instance, a target class, an optional string array and an optional queue mode. The file
 * only constructs these descriptors, and callers share the resulting values. Many keys come in RC
 * and Sky pairs that differ only in a boolean given to the command constructor. Deprecated keys
 * name their replacement in the annotation text.
 */
package com.galbedex.rcsdk.key

import com.galbedex.rcsdk.common.EmptyMsg
import com.galbedex.rcsdk.common.airlink.BandValue
import com.galbedex.rcsdk.common.airlink.Bandwidth
import com.galbedex.rcsdk.common.airlink.ChanInfo
import com.galbedex.rcsdk.common.airlink.GLinkSkyDevice
import com.galbedex.rcsdk.common.airlink.GLinkSpeedMode
import com.galbedex.rcsdk.common.airlink.GLinkThroughput
import com.galbedex.rcsdk.common.airlink.GetBandInfo
import com.galbedex.rcsdk.common.airlink.GetChanResult
import com.galbedex.rcsdk.common.airlink.H20UartBaudRate
import com.galbedex.rcsdk.common.airlink.H30Band
import com.galbedex.rcsdk.common.airlink.H30UartBaudRate
import com.galbedex.rcsdk.common.airlink.LostSBUSValues
import com.galbedex.rcsdk.common.airlink.NetworkConfig
import com.galbedex.rcsdk.common.airlink.PairParam
import com.galbedex.rcsdk.common.airlink.PowerDefValue
import com.galbedex.rcsdk.common.airlink.PowerRange
import com.galbedex.rcsdk.common.airlink.ReceiverOptions
import com.galbedex.rcsdk.common.airlink.SetAutoAndDuration
import com.galbedex.rcsdk.common.airlink.SetFrameChangeDuration
import com.galbedex.rcsdk.common.airlink.UartBaudRate
import com.galbedex.rcsdk.key.info.KeyInfo
import com.galbedex.rcsdk.valuetype.DeviceTarget
import com.galbedex.rcsdk.valuetype.H12Target
import com.galbedex.rcsdk.valuetype.H16SignalTarget
import com.galbedex.rcsdk.valuetype.H16UartTarget
import com.galbedex.rcsdk.valuetype.H30SignalTarget
import com.galbedex.rcsdk.valuetype.H30UartTarget
import com.galbedex.rcsdk.valuetype.SignalQualityTarget
import com.galbedex.rcsdk.command.AutoMcsCommand
import com.galbedex.rcsdk.command.AutoMcsDurationCommand
import com.galbedex.rcsdk.command.BandAutoModeCommand
import com.galbedex.rcsdk.command.BandwidthCommand
import com.galbedex.rcsdk.command.BandwidthDurationCommand
import com.galbedex.rcsdk.command.EqualBandwidthCommand
import com.galbedex.rcsdk.command.FrameChangeDurationCommand
import com.galbedex.rcsdk.command.FreqListCommand
import com.galbedex.rcsdk.command.GLinkSkyDeviceCommand
import com.galbedex.rcsdk.command.GetBandInfoCommand
import com.galbedex.rcsdk.command.GetChanCommand
import com.galbedex.rcsdk.command.H12SignalQualityCommand
import com.galbedex.rcsdk.command.H16UartCommand
import com.galbedex.rcsdk.command.H20UartCommand
import com.galbedex.rcsdk.command.H30BandCommand
import com.galbedex.rcsdk.command.H30CfunCommand
import com.galbedex.rcsdk.command.H30UartCommand
import com.galbedex.rcsdk.command.LostSbusCommand
import com.galbedex.rcsdk.command.MacCommand
import com.galbedex.rcsdk.command.NetworkConfigCommand
import com.galbedex.rcsdk.command.PowerAutoCommand
import com.galbedex.rcsdk.command.PowerCommand
import com.galbedex.rcsdk.command.PowerDefValueCommand
import com.galbedex.rcsdk.command.PowerRangeCommand
import com.galbedex.rcsdk.command.RawSignalQualityCommand
import com.galbedex.rcsdk.command.ReTxCountCommand
import com.galbedex.rcsdk.command.ReceiverOptionsCommand
import com.galbedex.rcsdk.command.RebootCommand
import com.galbedex.rcsdk.command.RfEnableCommand
import com.galbedex.rcsdk.command.ScanChanInfoCommand
import com.galbedex.rcsdk.command.SetBandCommand
import com.galbedex.rcsdk.command.SetChanAutoModeCommand
import com.galbedex.rcsdk.command.SetChanCommand
import com.galbedex.rcsdk.command.SignalQualityCommand
import com.galbedex.rcsdk.command.SocTimeCommand
import com.galbedex.rcsdk.command.SpeedModeCommand
import com.galbedex.rcsdk.command.ThroughputCommand
import com.galbedex.rcsdk.command.UartCommand
import com.galbedex.rcsdk.command.VersionCommand
import com.galbedex.rcsdk.command.PairingCommand

/**
 * Because this is a Kotlin object, every property below is built in declaration order on the first
 * access to AirLinkKey. An exception thrown by any builder or command constructor here therefore
 * breaks access to every key, not just the one at fault.
 */
object AirLinkKey {

    /**
     * The three Uart keys share the UartCommand first argument 1 and the array "1", and differ
     * only in the second UartCommand argument, which matches the digit in the property name (0, 1,
     * 2). QueueMode.Default is passed explicitly here rather than left to the build default.
     */
    val KeyUart0BaudRate = KeyInfo.Builder<UartBaudRate>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyUart0BaudRate",
            UartCommand(1, 0),
            DeviceTarget::class.java,
            arrayOf("1"),
            queueMode = KeyInfo.QueueMode.Default
        )

    val KeyUart1BaudRate = KeyInfo.Builder<UartBaudRate>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyUart1BaudRate",
            UartCommand(1, 1),
            DeviceTarget::class.java,
            arrayOf("1"),
            queueMode = KeyInfo.QueueMode.Default
        )
    val KeyUart2BaudRate = KeyInfo.Builder<UartBaudRate>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyUart2BaudRate",
            UartCommand(1, 2),
            DeviceTarget::class.java,
            arrayOf("1"),
            queueMode = KeyInfo.QueueMode.Default
        )

    /**
     * Gettable and settable, with DeviceTarget and array "1". This key omits queueMode, so
     * whatever default build declares applies, unlike the neighbouring keys that pass Default
     * explicitly.
     */
    val KeyLostSBUSValues = KeyInfo.Builder<LostSBUSValues>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyLostSBUSValues",
            LostSbusCommand(),
            DeviceTarget::class.java,
            arrayOf("1")
        )

    /**
     * Only setCanListen is called, so neither get nor set is flagged. No string array is passed,
     * and the target is SignalQualityTarget rather than DeviceTarget. The deprecated per-model
     * signal keys below point here as their replacement.
     */
    val KeySignalQuality = KeyInfo.Builder<Int>()
        .setCanListen(true)
        .build(
            "AirLinkKey_KeySignalQuality",
            SignalQualityCommand(),
            SignalQualityTarget::class.java
        )

    /**
     * Get-only with H12Target and QueueMode.OnlyKeyId. It has no string array, so the routing
     * comes from the target class alone.
     */
    val KeyH12SignalQuality = KeyInfo.Builder<Int>()
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyH12SignalQuality",
            H12SignalQualityCommand(),
            H12Target::class.java,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * Shares H12Target and OnlyKeyId with KeyH12SignalQuality but is flagged for both get and set,
     * typed by ReceiverOptions.
     */
    val KeyReceiverOptions = KeyInfo.Builder<ReceiverOptions>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyReceiverOptions",
            ReceiverOptionsCommand(),
            H12Target::class.java,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * The H16UartCommand argument is one higher than the digit in the property name: Uart0 passes
     * 1 and Uart1 passes 2. Keep that mapping when adding a port. No string array is given, only
     * H16UartTarget.
     */
    val KeyH16Uart0BaudRate = KeyInfo.Builder<UartBaudRate>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyH16Uart0BaudRate",
            H16UartCommand(1),
            H16UartTarget::class.java,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    val KeyH16Uart1BaudRate = KeyInfo.Builder<UartBaudRate>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyH16Uart1BaudRate",
            H16UartCommand(2),
            H16UartTarget::class.java,
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * Deprecated in favour of KeySignalQuality. It builds the same SignalQualityCommand but with
     * H16SignalTarget and array "0". It is the only key that passes a fifth positional argument,
     * true, to build, so check the build signature before reordering its arguments.
     */
    @Deprecated("使用KeySignalQuality代替")
    val KeyH16SignalQuality = KeyInfo.Builder<Int>()
        .setCanListen(true)
        .build(
            "AirLinkKey_KeyH16SignalQuality",
            SignalQualityCommand(),
            H16SignalTarget::class.java,
            arrayOf("0"),
            true
        )
    /**
     * Deprecated in favour of KeyRawSignalQuality. Both use RawSignalQualityCommand and array "1"
     * and differ only in the target class, H16SignalTarget here against SignalQualityTarget there.
     */
    @Deprecated("使用KeyRawSignalQuality代替")
    val KeyH16RawSignalQuality = KeyInfo.Builder<String>()
        .setCanListen(true)
        .build(
            "AirLinkKey_KeyH16RawSignalQuality",
            RawSignalQualityCommand(),
            H16SignalTarget::class.java,
            arrayOf("1")
        )
    /**
     * Deprecated in favour of KeySignalQuality. It is listen-only on H30SignalTarget with no
     * string array, the same command as the replacement but a different target.
     */
    @Deprecated("使用KeySignalQuality代替")
    val KeyH30SignalQuality = KeyInfo.Builder<Int>()
        .setCanListen(true)
        .build(
            "AirLinkKey_KeyH30SignalQuality",
            SignalQualityCommand(),
            H30SignalTarget::class.java
        )
    /**
     * The only key typed by H30UartBaudRate. It passes no string array and no queueMode, so
     * routing depends on H30UartTarget alone.
     */
    val KeyH30UartBaudRate = KeyInfo.Builder<H30UartBaudRate>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyH30UartBaudRate",
            H30UartCommand(),
            H30UartTarget::class.java
        )
    /**
     * KeyH30Band and KeyH30CFUN both use DeviceTarget with array "0" and the build default queue
     * mode. CFUN carries a plain Boolean, while this one carries an H30Band value.
     */
    val KeyH30Band = KeyInfo.Builder<H30Band>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyH30Band",
            H30BandCommand(),
            DeviceTarget::class.java,
            arrayOf("0")
        )
    val KeyH30CFUN = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyH30CFUN",
            H30CfunCommand(),
            DeviceTarget::class.java,
            arrayOf("0")
        )
    /**
     * The H20UartCommand argument runs opposite to the property name: Uart0 passes 1 and Uart1
     * passes 0. Both use array "1", so the command argument is the only thing telling the two
     * ports apart.
     */
    val KeyH20Uart0BaudRate = KeyInfo.Builder<H20UartBaudRate>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyH20Uart0BaudRate",
            H20UartCommand(1),
            DeviceTarget::class.java,
            arrayOf("1")
        )
    val KeyH20Uart1BaudRate = KeyInfo.Builder<H20UartBaudRate>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyH20Uart1BaudRate",
            H20UartCommand(0),
            DeviceTarget::class.java,
            arrayOf("1")
        )
    /**
     * Typed by Bandwidth, settable and gettable on DeviceTarget with array "0" and the default
     * queue mode.
     */
    val KeyH20Bandwidth = KeyInfo.Builder<Bandwidth>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyH20Bandwidth",
            BandwidthCommand(),
            DeviceTarget::class.java,
            arrayOf("0")
        )
    /**
     * Listen-only and typed as String rather than Int, like the deprecated H16 raw key. Its
     * sibling KeyRawSignalQuality2 builds the same command and target and differs only in the
     * array, "1" here and "2" there.
     */
    val KeyRawSignalQuality = KeyInfo.Builder<String>()
        .setCanListen(true)
        .build(
            "AirLinkKey_KeyRawSignalQuality",
            RawSignalQualityCommand(),
            SignalQualityTarget::class.java,
            arrayOf("1")
        )
    val KeyRawSignalQuality2 = KeyInfo.Builder<String>()
        .setCanListen(true)
        .build(
            "AirLinkKey_KeyRawSignalQuality2",
            RawSignalQualityCommand(),
            SignalQualityTarget::class.java,
            arrayOf("2")
        )
    /**
     * The RC and Sky scan keys differ in the ScanChanInfoCommand flag, false for the RC-named key
     * and true for the Sky one. The identifier string writes SKY in capitals while the property
     * uses Sky, so a search by property name will not find the string.
     */
    val KeyG12RCScanChanInfo = KeyInfo.Builder<ChanInfo>()
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyG12RCScanChanInfo",
            ScanChanInfoCommand(false),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    val KeyG12SkyScanChanInfo = KeyInfo.Builder<ChanInfo>()
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyG12SKYScanChanInfo",
            ScanChanInfoCommand(true),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * Get-only, returning GetChanResult. There is no RC or Sky variant, since the command takes no
     * argument.
     */
    val KeyG12GetChan = KeyInfo.Builder<GetChanResult>()
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyG12GetChan",
            GetChanCommand(),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * The identifier strings of the two SetChanAutoMode keys read KeyG12SetRCChanMode and
     * KeyG12SetSKYChanMode, not the property names. Here the RC-named key passes true, the
     * opposite polarity from the power commands further down.
     */
    val KeyG12RCSetChanAutoMode = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .build(
            "AirLinkKey_KeyG12SetRCChanMode",
            SetChanAutoModeCommand(true),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    val KeyG12SkySetChanAutoMode = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .build(
            "AirLinkKey_KeyG12SetSKYChanMode",
            SetChanAutoModeCommand(false),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * Set-only Int channel keys. SetChanCommand gets true for the RC-named key and false for the
     * Sky one, the same polarity as SetChanAutoModeCommand.
     */
    val KeyG12RCSetChan = KeyInfo.Builder<Int>()
        .setCanSet(true)
        .build(
            "AirLinkKey_KeyG12SetRCChan",
            SetChanCommand(true),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    val KeyG12SkySetChan = KeyInfo.Builder<Int>()
        .setCanSet(true)
        .build(
            "AirLinkKey_KeyG12SetSKYChan",
            SetChanCommand(false),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * The G12 power group (auto, level, range, default value) flips the boolean the other way:
     * every RC-named key passes false and every Sky-named key passes true. Do not assume that true
     * means the same side across different command classes.
     */
    val KeyG12RCPowerAuto = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyG12RCPowerAuto",
            PowerAutoCommand(false),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    val KeyG12SkyPowerAuto = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyG12SKYPowerAuto",
            PowerAutoCommand(true),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * Int power levels, settable and gettable. The value range they must respect is not checked
     * here; it rests with PowerCommand or the device.
     */
    val KeyG12RCPower = KeyInfo.Builder<Int>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyG12RCPower",
            PowerCommand(false),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    val KeyG12SkyPower = KeyInfo.Builder<Int>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyG12SKYPower",
            PowerCommand(true),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * Typed by PowerRange and settable as well as gettable, so a range can be written, not only
     * read.
     */
    val KeyG12RCPowerRange = KeyInfo.Builder<PowerRange>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyG12RCPowerRange",
            PowerRangeCommand(false),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    val KeyG12SkyPowerRange = KeyInfo.Builder<PowerRange>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyG12SKYPowerRange",
            PowerRangeCommand(true),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * PowerDefValue keys follow the same RC=false and Sky=true argument pattern as the other power
     * keys.
     */
    val KeyG12RCPowerDefValue = KeyInfo.Builder<PowerDefValue>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyG12RCPowerDefValue",
            PowerDefValueCommand(false),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    val KeyG12SkyPowerDefValue = KeyInfo.Builder<PowerDefValue>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyG12SKYPowerDefValue",
            PowerDefValueCommand(true),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * Set-only retransmit count. ReTxCountCommand follows the power polarity, false for RC and
     * true for Sky.
     */
    val KeyRCSetReTxCount = KeyInfo.Builder<Int>()
        .setCanSet(true)
        .build(
            "AirLinkKey_KeyRCSetReTxCount",
            ReTxCountCommand(false),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    val KeySkySetReTxCount = KeyInfo.Builder<Int>()
        .setCanSet(true)
        .build(
            "AirLinkKey_KeySkySetReTxCount",
            ReTxCountCommand(true),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * Equal-bandwidth mode toggles are set-only Booleans, with the RC-named key passing false and
     * the Sky-named key passing true.
     */
    val KeyRCSetEqualBandwidthMode = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .build(
            "AirLinkKey_KeyRCSetEqualBandwidthMode",
            EqualBandwidthCommand(false),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    val KeySkySetEqualBandwidthMode = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .build(
            "AirLinkKey_KeySkySetEqualBandwidthMode",
            EqualBandwidthCommand(true),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * A single set-only key with no Sky counterpart. It passes false to FrameChangeDurationCommand
     * and is typed by SetFrameChangeDuration.
     */
    val KeySetFrameChangeDuration = KeyInfo.Builder<SetFrameChangeDuration>()
        .setCanSet(true)
        .build(
            "AirLinkKey_KeySetFrameChangeDuration",
            FrameChangeDurationCommand(false),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * Deprecated in favour of KeyGLinkSpeedMode. AutoMcsCommand takes no argument, so one key
     * covers both get and set.
     */
    @Deprecated("使用KeyGLinkSpeedMode代替")
    val KeySetAutoMCS = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeySetAutoMCS",
            AutoMcsCommand(),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

    /**
     * Deprecated in favour of KeyGLinkSpeedMode. The identifier string omits Sky
     * (KeySetAutoMCSDuration), and the command receives false.
     */
    @Deprecated("使用KeyGLinkSpeedMode代替")
    val KeySkySetAutoMCSDuration = KeyInfo.Builder<SetAutoAndDuration>()
        .setCanSet(true)
        .build(
            "AirLinkKey_KeySetAutoMCSDuration",
            AutoMcsDurationCommand(false),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * Band auto mode follows the channel polarity: true for the RC-named key and false for the Sky
     * one.
     */
    val KeyRCSetBandAutoMode = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .build(
            "AirLinkKey_KeyRCSetBandAutoMode",
            BandAutoModeCommand(true),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    val KeySkySetBandAutoMode = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .build(
            "AirLinkKey_KeySkySetBandAutoMode",
            BandAutoModeCommand(false),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * The plain set-band key is set-only. Its Save twin further down adds a second true argument
     * to SetBandCommand and is the one also flagged for get.
     */
    val KeyRCSetBand = KeyInfo.Builder<BandValue>()
        .setCanSet(true)
        .build(
            "AirLinkKey_KeyRCSetBand",
            SetBandCommand(true),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * Same BandValue type and first argument as KeyRCSetBand. The extra true argument and
     * setCanGet are the only differences.
     */
    val KeyRCSetBandSave = KeyInfo.Builder<BandValue>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyRCSetBandSave",
            SetBandCommand(true, true),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * Sky counterparts of the band keys pass false as the first SetBandCommand argument, again
     * with a Save variant that adds true and get access.
     */
    val KeySkySetBand = KeyInfo.Builder<BandValue>()
        .setCanSet(true)
        .build(
            "AirLinkKey_KeySkySetBand",
            SetBandCommand(false),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    val KeySkySetBandSave = KeyInfo.Builder<BandValue>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeySkySetBandSave",
            SetBandCommand(false, true),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * Get-only band information, with true for the RC-named key and false for the Sky one.
     */
    val KeyRCGetBandInfo = KeyInfo.Builder<GetBandInfo>()
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyRCGetBandInfo",
            GetBandInfoCommand(true),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    val KeySkyGetBandInfo = KeyInfo.Builder<GetBandInfo>()
        .setCanGet(true)
        .build(
            "AirLinkKey_KeySkyGetBandInfo",
            GetBandInfoCommand(false),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * The version keys differ in the VersionCommand argument and the string array, and these two
     * values do not always match. RC uses 0 with "0" and Sky uses 1 with "1". The module keys pass
     * 2, 4 and 5 but all share "2", and KeyRCModuleVersion uses 3 with "3". All of them use
     * QueueMode.Default.
     */
    val KeyRCVersion = KeyInfo.Builder<String>()
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyRCVersion",
            VersionCommand(0),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.Default
        )
    val KeySkyVersion = KeyInfo.Builder<String>()
        .setCanGet(true)
        .build(
            "AirLinkKey_KeySkyVersion",
            VersionCommand(1),
            DeviceTarget::class.java,
            arrayOf("1"),
            queueMode = KeyInfo.QueueMode.Default
        )
    val KeySkyModuleVersion = KeyInfo.Builder<String>()
        .setCanGet(true)
        .build(
            "AirLinkKey_KeySkyModuleVersion",
            VersionCommand(2),
            DeviceTarget::class.java,
            arrayOf("2"),
            queueMode = KeyInfo.QueueMode.Default
        )
    /**
     * Shares array "2" with KeySkyModuleVersion; only the VersionCommand argument, 4, separates
     * it.
     */
    val KeySkyModule2Version = KeyInfo.Builder<String>()
        .setCanGet(true)
        .build(
            "AirLinkKey_KeySkyModule2Version",
            VersionCommand(4),
            DeviceTarget::class.java,
            arrayOf("2"),
            queueMode = KeyInfo.QueueMode.Default
        )
    /**
     * Again array "2", with VersionCommand argument 5.
     */
    val KeySkyModule3Version = KeyInfo.Builder<String>()
        .setCanGet(true)
        .build(
            "AirLinkKey_KeySkyModule3Version",
            VersionCommand(5),
            DeviceTarget::class.java,
            arrayOf("2"),
            queueMode = KeyInfo.QueueMode.Default
        )
    val KeyRCModuleVersion = KeyInfo.Builder<String>()
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyRCModuleVersion",
            VersionCommand(3),
            DeviceTarget::class.java,
            arrayOf("3"),
            queueMode = KeyInfo.QueueMode.Default
        )
    /**
     * The only key calling setListenTimeoutRetry(false) and setListenAlwaysSendCmd(true). It is
     * listen-only and typed as an Array of GLinkSkyDevice rather than a single value.
     */
    val KeyGLinkSkyDevice = KeyInfo.Builder<Array<GLinkSkyDevice>>()
        .setCanListen(true)
        .setListenTimeoutRetry(false)
        .setListenAlwaysSendCmd(true)
        .build(
            "AirLinkKey_KeyGLinkSkyDevice",
            GLinkSkyDeviceCommand(),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.Default
        )
    /**
     * Deprecated in favour of KeySkyModuleVersion. It builds the same VersionCommand(2) with array
     * "2", but uses QueueMode.OnlyKeyId instead of Default, so the two keys do not queue
     * identically.
     */
    @Deprecated("使用KeySkyModuleVersion代替")
    val KeySkyMCUVersion = KeyInfo.Builder<String>()
        .setCanGet(true)
        .build(
            "AirLinkKey_KeySkyMCUVersion",
            VersionCommand(2),
            DeviceTarget::class.java,
            arrayOf("2"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * Reboot keys are flagged only with setCanAction and typed by EmptyMsg, so the call carries no
     * payload. The RebootCommand argument and the array use the same digit: 0, 1 and 2.
     */
    val KeyRCReboot = KeyInfo.Builder<EmptyMsg>()
        .setCanAction(true)
        .build(
            "AirLinkKey_KeyRCReboot",
            RebootCommand(0),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    val KeySkyReboot = KeyInfo.Builder<EmptyMsg>()
        .setCanAction(true)
        .build(
            "AirLinkKey_KeySkyReboot",
            RebootCommand(1),
            DeviceTarget::class.java,
            arrayOf("1"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    val KeySkyModuleReboot = KeyInfo.Builder<EmptyMsg>()
        .setCanAction(true)
        .build(
            "AirLinkKey_KeySkyModuleReboot",
            RebootCommand(2),
            DeviceTarget::class.java,
            arrayOf("2"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * The identifier string is KeyGLinkMAC while the property is KeyMAC. The MAC is a String,
     * readable and writable.
     */
    val KeyMAC = KeyInfo.Builder<String>()
        .setCanGet(true)
        .setCanSet(true)
        .build(
            "AirLinkKey_KeyGLinkMAC",
            MacCommand(),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * The identifier string reads KeyGetRFEnable even though the key is flagged for set as well.
     * It passes false to RfEnableCommand and uses array "2".
     */
    val KeyRCRFEnable = KeyInfo.Builder<Boolean>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyGetRFEnable",
            RfEnableCommand(false),
            DeviceTarget::class.java,
            arrayOf("2"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * Set-only and typed by PairParam, with PairingCommand given 1.
     */
    val KeyRequestPairingAtSetMac = KeyInfo.Builder<PairParam>()
        .setCanSet(true)
        .build(
            "AirLinkKey_KeyRequestPairingAtSetMac",
            PairingCommand(1),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * Get-only throughput snapshot typed by GLinkThroughput, with no RC or Sky split.
     */
    val KeyGLinkThroughput = KeyInfo.Builder<GLinkThroughput>()
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyGLinkThroughput",
            ThroughputCommand(),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * A frequency list carried as a LongArray. Only an RC-named key exists, passing false to
     * FreqListCommand.
     */
    val KeyRCFreqList = KeyInfo.Builder<LongArray>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyRCFreqList",
            FreqListCommand(false),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * Deprecated in favour of KeyGLinkSpeedMode. It is a set-only Long with a no-argument
     * BandwidthDurationCommand.
     */
    @Deprecated("使用KeyGLinkSpeedMode代替")
    val KeySetBandwidthDuration = KeyInfo.Builder<Long>()
        .setCanSet(true)
        .build(
            "AirLinkKey_KeySetBandwidthDuration",
            BandwidthDurationCommand(),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * The replacement named by the three deprecated MCS and bandwidth-duration keys. It is
     * settable and gettable and typed by GLinkSpeedMode.
     */
    val KeyGLinkSpeedMode = KeyInfo.Builder<GLinkSpeedMode>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyGLinkSpeedMode",
            SpeedModeCommand(),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * Set-only Long time value. No getter is flagged, so it can be written but not read back
     * through this key.
     */
    val KeyGR03SOCTime = KeyInfo.Builder<Long>()
        .setCanSet(true)
        .build(
            "AirLinkKey_KeyGR03SOCTime",
            SocTimeCommand(),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )
    /**
     * Settable and gettable NetworkConfig on DeviceTarget with array "0" and OnlyKeyId, the last
     * key built when the object initializes.
     */
    val KeyRCNetworkConfig = KeyInfo.Builder<NetworkConfig>()
        .setCanSet(true)
        .setCanGet(true)
        .build(
            "AirLinkKey_KeyRCNetworkConfig",
            NetworkConfigCommand(),
            DeviceTarget::class.java,
            arrayOf("0"),
            queueMode = KeyInfo.QueueMode.OnlyKeyId
        )

}
