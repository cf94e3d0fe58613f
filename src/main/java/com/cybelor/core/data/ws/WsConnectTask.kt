/*
 * The task and its listener share the gateway's fields. socket marks the current connection,
 * reconnect and joined say whether it is still wanted, retryCount counts reconnects, and scope
 * runs the delayed retries.
 */
package com.cybelor.core.data.ws

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import repository.Api

/**
 * Opens the gateway's socket for its live, user name and level, and emits each decoded frame on
 * [WsGateway.events]. When the socket fails or closes while the gateway still wants it, it
 * connects again after a delay that grows with [WsGateway.retryCount]. It opens the socket only once
 * something collects the events: the flow keeps none, so a frame that came before would be lost.
 */
class WsConnectTask(private val gateway: WsGateway) {
    suspend operator fun invoke() {
        gateway.events.subscriptionCount.first { it > 0 }
        // For liveId 42, user name u1 and level 3, ws/lives/42 is appended to baseUrl's path with
        // ?user_name=u1&level=3. addQueryParameter encodes the name.
        val url = gateway.baseUrl.toHttpUrl().newBuilder()
            .addPathSegments("ws/lives/${gateway.liveId}")
            .addQueryParameter("user_name", gateway.userName)
            .addQueryParameter("level", gateway.level.toString())
            .build()
        gateway.socket = gateway.client.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                // A frame this version can't read is skipped; the socket stays open.
                runCatching { Api.json.decodeFromString(WsEvent.serializer(), text) }
                    .onSuccess { gateway.events.tryEmit(it) }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = retry(webSocket)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = retry(webSocket)
        })
    }

    private fun retry(webSocket: WebSocket) {
        // Only the gateway's current socket reconnects; one replaced or closed on purpose doesn't.
        if (gateway.socket !== webSocket || !gateway.reconnect || !gateway.joined) return
        // Cleared before the delay, so the later check can tell whether another connect has run in
        // the meantime.
        gateway.socket = null
        val attempt = ++gateway.retryCount
        gateway.scope.launch {
            // Each attempt adds one second, up to ten: attempt 3 waits 3 s, and attempt 15 waits
            // 10 s.
            delay(minOf(attempt, 10) * 1000)
            if (gateway.socket == null && gateway.reconnect && gateway.joined) invoke()
        }
    }
}
