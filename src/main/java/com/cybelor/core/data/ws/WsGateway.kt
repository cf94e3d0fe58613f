/*
 * The socket state of one room visit, kept in volatile fields that other threads read and write.
 * The scope runs on the IO dispatcher, and its SupervisorJob keeps one failed child from
 * cancelling the others.
 */
package com.cybelor.core.data.ws

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import okhttp3.OkHttpClient
import okhttp3.WebSocket

/** The room's socket: which live it joined, as whom, and the events it receives. */
class WsGateway(@JvmField val client: OkHttpClient, @JvmField val baseUrl: String) {
    @JvmField @Volatile var reconnect = true
    @JvmField @Volatile var socket: WebSocket? = null
    @JvmField @Volatile var liveId = 0L
    @JvmField @Volatile var joined = false
    @JvmField var userName = ""
    @JvmField var level = 0
    @JvmField @Volatile var retryCount = 0L
    @JvmField val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * With no replay, events emitted while nobody collects are dropped, and up to 256 can wait for
     * slow collectors before emit suspends.
     */
    @JvmField val events = MutableSharedFlow<WsEvent>(extraBufferCapacity = 256)
}
