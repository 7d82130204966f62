/*
 * Runs action, get and set requests for keys against shared ConnectionHolder state and registers
 * value listeners. Each request method checks permission, builds a KeyCall by reflection and wraps
 * its execution and result handling in a Runnable. It then appends a KeyRequest to the waiting
 * list for its queue id, under the holder's lock. A scan moves one waiting request per idle id
 * into requestingKeys, arms its timeout and runs it. The result handler frees the id, cancels the
 * timeout, posts callbacks through CallbackDispatcher (possibly to merged duplicates too) and
 * triggers the next scan. Listeners skip the queues and live in listenerEntries.
 */
package com.galbedex.rcsdk

import com.galbedex.rcsdk.call.KeyCall
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.callback.KeyListener
import com.galbedex.rcsdk.common.error.ErrorException
import com.galbedex.rcsdk.common.error.NotSupportedException
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.error.TimeoutException
import com.galbedex.rcsdk.core.CallbackDispatcher
import com.galbedex.rcsdk.core.ConnectionHolder
import com.galbedex.rcsdk.core.KeyRequest
import com.galbedex.rcsdk.core.ListenerEntry
import com.galbedex.rcsdk.core.NamedExecutor
import com.galbedex.rcsdk.core.RequestType
import com.galbedex.rcsdk.core.TaskScheduler
import com.galbedex.rcsdk.key.info.KeyInfo
import com.galbedex.rcsdk.log.Logger
import java.util.ArrayList
import java.util.LinkedList
import java.util.TimerTask

object KeyManager {

    /**
     * Every queue scan is handed to this executor rather than run by the thread that requested it,
     * including scans triggered from result handlers.
     */
    private val executorService = NamedExecutor("KeyManager")

    //在独立线程中检查请求队列
    private fun execKeyCallIfCan() {
        executorService.execute {
            execKeyCallIfCanTask()
        }
    }

    //检查当前请求队列，创建新请求
    private fun execKeyCallIfCanTask() {

        // Requests picked under the lock are collected here and started only after the lock is
        // released, so exec and timeout scheduling never run while connectionHolder.lock is held.
        val reqs = LinkedList<KeyRequest>()
        val connectionHolder = ConnectionHolder.instance

        //获取所有需要请求的Key，如果与正在请求的Key没有交集，则可以请求
        synchronized(connectionHolder.lock) {

            // requestingKeys maps each id to its single in-flight request, requestKeys maps each
            // id to its list of waiting requests; both are read through their key sets.
            val requestingKeys = connectionHolder.requestingKeys.keys
            val waitRequestKeys = connectionHolder.requestKeys.keys

            //无新的Key请求时，不需再做检查
            if (!requestingKeys.containsAll(waitRequestKeys)) {

                // Emptied ids are gathered and removed after the loop, because removing entries
                // from requestKeys while iterating its key set would disturb the iteration.
                var needRemove: MutableList<String>? = null
                for (key in waitRequestKeys) {
                    // An id is idle when it has waiting requests but no in-flight entry; ids still
                    // in flight are skipped until their result handler removes them.
                    if (!requestingKeys.contains(key)) {
                        try {
                            val qList =
                                ConnectionHolder.instance.requestKeys[key] as MutableList<KeyRequest>
                            // The head of the list decides the type used for this pick; an empty
                            // list would throw here and only be logged by the catch below.
                            val keyRequest = qList[0]
                            val request: KeyRequest
                            // Split ids carry the request type, so every entry in this list has
                            // the head's type; with merging on, the newest (last) entry is sent,
                            // and the get or set handler answers the older ones with its result.
                            if (keyRequest.keyInfo.queue == KeyInfo.QueueMode.Split) {
                                request = if (keyRequest.requestType == RequestType.SET) {
                                    if (keyRequest.keyInfo.isMergeSet) {
                                        qList.removeAt(qList.size - 1)
                                    } else {
                                        qList.removeAt(0)
                                    }
                                } else if (keyRequest.requestType == RequestType.GET) {
                                    if (keyRequest.keyInfo.isMergeGet) {
                                        qList.removeAt(qList.size - 1)
                                    } else {
                                        qList.removeAt(0)
                                    }
                                } else {
                                    qList.removeAt(0)
                                }
                            } else if (keyRequest.keyInfo.queue == KeyInfo.QueueMode.OnlyKeyId) {
                                request = if (keyRequest.requestType == RequestType.SET) {
                                    val index: Int
                                    if (keyRequest.keyInfo.isMergeSet) {
                                        index = run{
                                             val size = qList.size
                                             (0 until  size ).forEach { index->
                                                 val rIndex = size - index - 1
                                                 if (qList[rIndex].requestType ==
                                                     RequestType.SET){
                                                     return@run rIndex
                                                 }
                                             }
                                            0
                                        }
                                        qList.removeAt(index)
                                    } else {
                                        qList.removeAt(0)
                                    }
                                } else if (keyRequest.requestType == RequestType.GET) {
                                    val index: Int
                                    if (keyRequest.keyInfo.isMergeGet) {
                                        index = run {
                                            val size = qList.size
                                            (0 until  size ).forEach { index->
                                                val rIndex = size - index - 1
                                                if (qList[rIndex].requestType ==
                                                    RequestType.GET){
                                                    return@run rIndex
                                                }
                                            }
                                            0
                                        }
                                        qList.removeAt(index)
                                    } else {
                                        qList.removeAt(0)
                                    }
                                } else {
                                    qList.removeAt(0)
                                }
                            } else {
                                // Default mode, and any mode not handled above, sends requests
                                // strictly in arrival order.
                                request = qList.removeAt(0)
                            }
                            reqs.add(request)
                            // Marking the id as in flight makes later scans skip it until the
                            // result handler removes this entry.
                            connectionHolder.requestingKeys[key] = request
                            if (qList.size <= 0) {
                                if (needRemove == null) {
                                    needRemove = LinkedList()
                                }
                                needRemove.add(key)
                            }
                        } catch (e: Exception) {
                            Logger.instance.error("这里不应该有异常：$e")
                        }
                    }
                }

                needRemove?.forEach {
                    ConnectionHolder.instance.requestKeys.remove(it)
                }
            }
        }

        //创建新请求，开启超时检查
        reqs.forEach {
            try {
                // The timeout is armed before exec runs, so a call that never answers still
                // receives a TimeoutException from createRequestingKeyTimeoutTask.
                TaskScheduler.instance.schedule(it.timeoutTask, it.keyCall.timeout)
                it.exec.run()
            } catch (e: Exception) {
                // The error is handed to the request's result handler, which frees the id.
                it.keyCall.notifyResult(ErrorException(e))
            }
        }
    }

    /**
     * Keys with no onlyAppIds list are open to every app; otherwise the current app id must equal
     * one entry ignoring case, so an empty list rejects every app.
     */
    private fun checkAuth(keyInfo: KeyInfo<*>): Boolean {
        val auths = keyInfo.onlyAppIds ?: return true
        var result = false
        auths.forEach {
            if (it.equals(ConnectionHolder.instance.currentAppId(), true)) {
                result = true
            }
        }
        return result
    }

    /**
     * When it fires, the task looks up whatever request currently holds requestId in
     * requestingKeys and reports a timeout to that request's KeyCall; if the id is free, nothing
     * happens.
     */
    private fun createRequestingKeyTimeoutTask(requestId: String): TimerTask {
        return object : TimerTask() {
            override fun run() {
                val connectionHolder = ConnectionHolder.instance
                var request: KeyRequest?
                synchronized(connectionHolder.lock) {
                    request = connectionHolder.requestingKeys[requestId]
                }
                //如果当前Key还在请求队列中，则回调超时异常
                //（注：无需删除队列，该队列在收到回调时，会自动删除
                request?.keyCall?.notifyResult(TimeoutException())
            }
        }
    }

    /**
     * Instantiates the KeyInfo's KeyCall class reflectively: with N arguments it looks up a
     * constructor taking N String parameters (two args need KeyCall(String, String)); with null or
     * empty args the no-argument constructor is used. A missing constructor throws out to the
     * caller of action, get, set or listen.
     */
    private fun <T> newKeyCall(keyInfo: KeyInfo<T>): KeyCall {
        val keyCall: KeyCall
        val args = keyInfo.keyCallArgs
        if (args != null && args.isNotEmpty()) {
            keyCall = (keyInfo.keyCall.getConstructor(*Array(args.size) { String::class.java })
                .newInstance(*args))
        } else {
            keyCall = keyInfo.keyCall.newInstance()
        }
        return keyCall
    }

    /**
     * The request is always appended to its id's waiting list; whether it starts now is decided by
     * the scan that follows.
     */
    private fun putExecQueueOrRun(
        requestId: String,
        keyInfo: KeyInfo<*>,
        keyCall: KeyCall,
        requestType: RequestType,
        callback: Any?,
        exec: Runnable) {

        val request = KeyRequest(
            requestId,
            keyInfo,
            keyCall,
            requestType,
            exec,
            createRequestingKeyTimeoutTask(requestId),
            callback
        )

        synchronized(ConnectionHolder.instance.lock) {
            // Lists are created on first use and removed once emptied, so an absent list means the
            // id has nothing waiting.
            var requestList = ConnectionHolder.instance.requestKeys[requestId]
            if (requestList == null) {
                requestList = ArrayList()
                ConnectionHolder.instance.requestKeys[requestId] = requestList
            }
            requestList.add(request)
        }
        execKeyCallIfCan()
    }

    /**
     * Actions are queued like gets and sets but are never merged, so each action sends its own
     * command and gets its own callback.
     */
    fun <T> action(keyInfo: KeyInfo<T>, callback: CompletionCallback) {

        if (!(keyInfo.isCanAction && checkAuth(keyInfo))) {
            CallbackDispatcher.instance.post { callback.onResult(NotSupportedException()) }
            return
        }

        val keyCall = newKeyCall(keyInfo)
        val requestType = RequestType.ACTION
        val requestId = getRequestId(keyInfo, requestType)

        val exec = Runnable {
            // The handler is installed only when the request starts; it frees this request's id,
            // posts null or the error, detaches itself and lets the next waiting request for the
            // id run.
            keyCall.setResultHandler { error ->
                //删除请求，结束超时检查
                var request: KeyRequest?
                synchronized(ConnectionHolder.instance.lock) {
                    request = ConnectionHolder.instance.requestingKeys.remove(requestId)
                }
                request?.timeoutTask?.cancel()

                if (error == null) {
                    CallbackDispatcher.instance.post { callback.onResult(null) }
                } else {
                    CallbackDispatcher.instance.post { callback.onResult(error) }
                }
                keyCall.setResultHandler(null)

                //执行下一个Request
                execKeyCallIfCan()
            }

            keyCall.execute(keyInfo.cmdConverter.convertArgs())
        }

        putExecQueueOrRun(requestId, keyInfo, keyCall, requestType, callback, exec)
    }

    /**
     * Only the first entry whose listener equals the given one is stopped and removed; other
     * registrations of the same listener stay. No command is sent when listening stops.
     */
    fun <T> cancelListen(listener: KeyListener<T>) {
        var needRemove: ListenerEntry? = null
        val connectionHolder = ConnectionHolder.instance
        for (entry in connectionHolder.listenerEntries) {
            if (entry.listener == listener) {
                entry.keyCall.setResultHandler(null)
                entry.timerTask.cancel()
                needRemove = entry
                break
            }
        }
        if (needRemove != null) {
            connectionHolder.listenerEntries.remove(needRemove)
        }
    }

    fun <T> get(keyInfo: KeyInfo<T>, callback: CompletionCallbackWith<T>) {
        if (!(keyInfo.isCanGet && checkAuth(keyInfo))) {
            CallbackDispatcher.instance.post { callback.onFailure(NotSupportedException()) }
            return
        }
        val keyCall = newKeyCall(keyInfo)
        val requestType = RequestType.GET
        val requestId = getRequestId(keyInfo, requestType)
        val exec = Runnable {
            keyCall.setResultHandler { error ->

                var request: KeyRequest? = null
                var mergeRequest: MutableList<KeyRequest>?  = null
                //检查当前Key请求的队列，如果需要合并请求，则对所有代理进行统一回调
                synchronized(ConnectionHolder.instance.lock) {
                    request = ConnectionHolder.instance.requestingKeys.remove(requestId)
                    // Merging applies only outside Default mode: queued GETs of the same type
                    // created no later than the finished one leave the list and share its result.
                    // E.g. in Split mode with a(t=1), b(t=2), c(t=3), the scan sent c, so a and b
                    // are merged here.
                    if (request?.keyInfo?.queue != KeyInfo.QueueMode.Default &&
                        request?.keyInfo?.isMergeGet == true
                    ) {
                        val qList =
                            ConnectionHolder.instance.requestKeys[requestId] as MutableList<KeyRequest>?
                        qList?.forEach {
                            if (it.requestType == request!!.requestType &&
                                it.createdAt <= request!!.createdAt
                            ) {
                                if (mergeRequest == null) {
                                    mergeRequest = LinkedList()
                                }
                                mergeRequest!!.add(it)
                            }
                        }
                        mergeRequest?.forEach { qList?.remove(it) }
                        // Once merged entries are removed, an empty queue is dropped, so the check
                        // in the scan stays accurate.
                        if ((qList?.size ?: 0) <= 0) {
                            ConnectionHolder.instance.requestKeys.remove(requestId)
                        }
                    }
                }
                request?.timeoutTask?.cancel()
                //开始回调Request结果
                if (error == null) {
                    // The result is converted once and the same value goes to every merged
                    // callback; a callback of another type is skipped by the safe cast.
                    val result = keyInfo.cmdConverter.convertResult(keyCall.result)
                    //如果Request是合并后的请求，则统一回调当前队列中的请求,无关于合并次数
                    Logger.instance.info(
                        "Key Get结果合并数量 ${mergeRequest?.size
                            ?: 0}"
                    )
                    mergeRequest?.forEach {
                        @Suppress("UNCHECKED_CAST")
                        CallbackDispatcher.instance.post {
                            (it.callback as? CompletionCallbackWith<T>)?.onSuccess(result)
                        }
                    }
                    // The original caller is posted after all merged callbacks.
                    CallbackDispatcher.instance.post { callback.onSuccess(result) }
                } else {
                    mergeRequest?.forEach {
                        @Suppress("UNCHECKED_CAST")
                        CallbackDispatcher.instance.post {
                            (it.callback as? CompletionCallbackWith<T>)?.onFailure(error)
                        }
                    }
                    CallbackDispatcher.instance.post { callback.onFailure(error) }
                }
                keyCall.setResultHandler(null)

                //执行下一个Request
                execKeyCallIfCan()
            }
            keyCall.execute(keyInfo.cmdConverter.convertArgs())
        }
        putExecQueueOrRun(requestId, keyInfo, keyCall, requestType, callback, exec)
    }

    /**
     * Listening does not use the request queues; a NotSupportedException is returned rather than
     * posted, and null means the listener was registered.
     */
    fun <T> listen(keyInfo: KeyInfo<T>, listener: KeyListener<T>): SkyException? {
        if (!(keyInfo.isCanListen && checkAuth(keyInfo))) {
            return NotSupportedException()
        }
        val keyCall = newKeyCall(keyInfo)
        // When the converter yields no arguments there is no command to send, so the listener only
        // waits for results on its KeyCall and the retry task is never scheduled.
        val noArgs = keyInfo.cmdConverter.convertArgs().isEmpty()
        val hasCmd = !noArgs
        // With isListenTimeoutRetry and a command, this task resends the command and schedules
        // itself again after keyCall.timeout, so a listener that gets no answer keeps polling.
        val checkRunnable = object : TimerTask() {
            override fun run() {
                keyCall.execute(keyInfo.cmdConverter.convertArgs())
                TaskScheduler.instance.schedule(this, keyCall.timeout)
            }
        }
        // Holds the last delivered value; it is read and updated inside the posted block, so the
        // first change reports null as the old value.
        var oldValue: T? = null
        // Each result cancels the pending retry and schedules a new one, so the command is resent
        // only after a full timeout with no result. Errors are not forwarded to the listener.
        keyCall.setResultHandler { error ->
            if (hasCmd && keyInfo.isListenTimeoutRetry) {
                checkRunnable.cancel()
            }
            if (error == null) {
                val value = keyInfo.cmdConverter.convertResult(keyCall.result)
                CallbackDispatcher.instance.post {
                    listener.onValueChange(oldValue, value)
                    oldValue = value
                }
            }
            if (hasCmd && keyInfo.isListenTimeoutRetry) {
                TaskScheduler.instance.schedule(checkRunnable, keyCall.timeout)
            }
        }

        //如果不存在重复监听，则发送监听Cmd
        if (noArgs) {
            ConnectionHolder.instance.listenerEntries.add(
                ListenerEntry(
                    keyInfo.keyId,
                    keyCall,
                    listener,
                    checkRunnable
                )
            )
        } else if (keyInfo.isListenAlwaysSendCmd) {
            ConnectionHolder.instance.listenerEntries.add(
                ListenerEntry(
                    keyInfo.keyId,
                    keyCall,
                    listener,
                    checkRunnable
                )
            )
            keyCall.execute(keyInfo.cmdConverter.convertArgs())
        } else {
            // Without isListenAlwaysSendCmd, the command is sent only for the first listener of
            // this keyId; the check runs before the new entry is added, so it never finds the
            // entry being added.
            var isRepeat = false
            ConnectionHolder.instance.listenerEntries.forEach {
                if (it.keyId == keyInfo.keyId) {
                    isRepeat = true
                    return@forEach
                }
            }
            ConnectionHolder.instance.listenerEntries.add(
                ListenerEntry(
                    keyInfo.keyId,
                    keyCall,
                    listener,
                    checkRunnable
                )
            )
            if (!isRepeat) {
                keyCall.execute(keyInfo.cmdConverter.convertArgs())
            }
        }
        // The first retry is armed here after registration; later ones come from the result
        // handler and from the task itself.
        if (hasCmd && keyInfo.isListenTimeoutRetry) {
            TaskScheduler.instance.schedule(checkRunnable, keyCall.timeout)
        }

        return null
    }

    /**
     * Sets follow the get flow, but the argument is converted into the command and callers receive
     * only null or an error.
     */
    fun <T> set(keyInfo: KeyInfo<T>, arg: T, callback: CompletionCallback) {
        if (!(keyInfo.isCanSet && checkAuth(keyInfo))) {
            CallbackDispatcher.instance.post { callback.onResult(NotSupportedException()) }
            return
        }
        val keyCall = newKeyCall(keyInfo)
        val requestType = RequestType.SET
        val requestId = getRequestId(keyInfo, requestType)
        val exec = Runnable {
            keyCall.setResultHandler { error ->
                //删除请求，结束超时检查
                var request: KeyRequest? = null
                var mergeRequest: MutableList<KeyRequest>? = null
                //检查当前Key请求的队列，如果需要合并请求，则对所有代理进行统一回调
                synchronized(ConnectionHolder.instance.lock) {
                    request = ConnectionHolder.instance.requestingKeys.remove(requestId)
                    // With isMergeSet, queued SETs created no later than the finished one are
                    // never sent and receive its outcome instead, so of a burst only the newest
                    // value goes out.
                    if (request?.keyInfo?.queue != KeyInfo.QueueMode.Default &&
                        request?.keyInfo?.isMergeSet == true
                    ) {
                        val qList =
                            ConnectionHolder.instance.requestKeys[requestId] as MutableList<KeyRequest>?
                        qList?.forEach {
                            if (it.requestType == request!!.requestType &&
                                it.createdAt <= request!!.createdAt
                            ) {
                                if (mergeRequest == null) {
                                    mergeRequest = LinkedList()
                                }
                                mergeRequest!!.add(it)
                            }
                        }
                        mergeRequest?.forEach { qList?.remove(it) }
                        if ((qList?.size ?: 0) <= 0) {
                            ConnectionHolder.instance.requestKeys.remove(requestId)
                        }
                    }
                }
                request?.timeoutTask?.cancel()
                Logger.instance.info(
                    "Key Set结果合并数量 ${mergeRequest?.size
                        ?: 0}"
                )
                mergeRequest?.forEach {
                    CallbackDispatcher.instance.post {
                        (it.callback as? CompletionCallback)?.onResult(error)
                    }
                }
                CallbackDispatcher.instance.post { callback.onResult(error) }
                keyCall.setResultHandler(null)

                //执行下一个Request
                execKeyCallIfCan()
            }

            keyCall.execute(keyInfo.cmdConverter.convertArgs(arg))
        }

        putExecQueueOrRun(requestId, keyInfo, keyCall, requestType, callback, exec)
    }

    /**
     * Queue ids decide what may run together: Split gives each type of a key its own id such as
     * SET_ plus the keyId, OnlyKeyId shares one id across all types of a key, and Default puts
     * every Default-mode key under the mode's name, so those keys run one at a time overall.
     */
    private fun getRequestId(keyInfo: KeyInfo<*>, requestType: RequestType): String {
        return if (keyInfo.queue == KeyInfo.QueueMode.Split) {
            when (requestType) {
                RequestType.SET -> "SET_${keyInfo.keyId}"
                RequestType.GET -> "GET_${keyInfo.keyId}"
                RequestType.ACTION -> "ACTION_${keyInfo.keyId}"
            }
        } else if (keyInfo.queue == KeyInfo.QueueMode.OnlyKeyId) {
            keyInfo.keyId
        } else {
            KeyInfo.QueueMode.Default.name
        }
    }
}
