/*
 * Describes one key as a record of its id, the converter for its type T, the KeyCall class and
 * arguments to invoke, merge and queue settings, an optional app id list and capability flags. The
 * nested Builder collects the capability flags through chained setters. Its build method then
 * takes the remaining values as arguments and passes everything to the constructor, so the setters
 * must be called before build.
 */
package com.galbedex.rcsdk.key.info

import com.galbedex.rcsdk.call.KeyCall
import com.galbedex.rcsdk.converter.CmdConverter

/**
 * Every property is a val and cannot be reassigned after construction; keyCallArgs and onlyAppIds
 * may be null.
 */
class KeyInfo<T>(
    val keyId: String,
    val cmdConverter: CmdConverter<T>,
    val keyCall: Class<KeyCall>,
    val keyCallArgs: Array<String>?,
    val isMergeGet: Boolean,
    val isMergeSet: Boolean,
    val queue: QueueMode,
    val onlyAppIds: Array<String>? = null,
    val isCanSet: Boolean,  //是否可以set
    val isCanGet: Boolean,  //是否可以get
    val isCanAction: Boolean,  //设置是否可以doAction
    val isCanListen: Boolean,  //设置是否可以listen
    val isListenAlwaysSendCmd: Boolean,  //listen时是否一直发送命令
    val isListenTimeoutRetry: Boolean,  //listen超时后可否重试
) {

    /**
     * Default is the mode build uses when no queue is given.
     */
    enum class QueueMode {
        Default,
        OnlyKeyId,
        Split,
    }

    class Builder<T> {
        private var canSet = false  //是否可以set
        private var canGet = false  //是否可以get
        private var canAction = false  //设置是否可以doAction
        private var canListen = false  //设置是否可以listen
        private var listenAlwaysSendCmd = false  //listen时是否一直发送命令
        /**
         * This is the only flag that starts true, so a built KeyInfo allows retry unless
         * setListenTimeoutRetry(false) is called.
         */
        private var listenTimeoutRetry = true  //listen超时后可否重试

        /**
         * One builder can build several KeyInfo objects, and each gets the flag values current at
         * the call.
         */
        fun build(
            keyId: String, cmdConverter: CmdConverter<T>,
            keyCall: Class<KeyCall>,
            keyCallArgs: Array<String>? = null,
            mergeGet: Boolean = true,
            mergeSet: Boolean = true,
            queue: QueueMode = QueueMode.Default,
            onlyAppIds: Array<String>? = null,
        ): KeyInfo<T> {
            // Arguments are positional, so two Boolean flags given in the wrong order would still
            // compile.
            return KeyInfo(
                keyId, cmdConverter, keyCall, keyCallArgs, mergeGet, mergeSet, queue, onlyAppIds,
                canSet,
                canGet,
                canAction,
                canListen,
                listenAlwaysSendCmd,
                listenTimeoutRetry
            )
        }

        /**
         * Each setter returns the same builder so calls can be chained.
         */
        fun setCanSet(canSet: Boolean): Builder<T> {
            this.canSet = canSet
            return this
        }

        fun setCanGet(canGet: Boolean): Builder<T> {
            this.canGet = canGet
            return this
        }

        fun setCanAction(canAction: Boolean): Builder<T> {
            this.canAction = canAction
            return this
        }

        fun setCanListen(canListen: Boolean): Builder<T> {
            this.canListen = canListen
            return this
        }

        fun setListenAlwaysSendCmd(listenAlwaysSendCmd: Boolean): Builder<T> {
            this.listenAlwaysSendCmd = listenAlwaysSendCmd
            return this
        }

        fun setListenTimeoutRetry(listenTimeoutRetry: Boolean): Builder<T> {
            this.listenTimeoutRetry = listenTimeoutRetry
            return this
        }
    }

}
