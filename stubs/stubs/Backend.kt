// A stand-in for the live room's backend, which can't be had here. Everything is kept in memory,
// for local runs and tests: it serves the app's HTTP API and the room's WebSocket from a MockWebServer,
// and every answer comes from (and every call changes) the state below.
package stubs

import com.cybelor.core.data.ws.WsChatMessage
import com.cybelor.core.data.ws.WsEvent
import com.cybelor.core.data.ws.WsGiftEvent
import com.cybelor.core.data.ws.WsGuessEvent
import com.cybelor.core.data.ws.WsMessageRemoved
import com.cybelor.core.data.ws.WsNoticeEvent
import com.cybelor.core.data.ws.WsOnlineCount
import com.cybelor.core.data.ws.WsRedPacketEvent
import com.cybelor.core.data.ws.WsUserEnter
import com.cybelor.core.data.ws.WsRedPacketClaim
import com.cybelor.core.model.GuessBet
import com.cybelor.core.model.GuessInfo
import com.cybelor.core.model.Live
import com.cybelor.core.model.LiveCommentItem
import com.cybelor.core.model.LiveCommentsResponse
import com.cybelor.core.model.LotteryInfo
import com.cybelor.core.model.RedPacketItem
import com.cybelor.core.model.SentDanmu
import com.cybelor.core.model.User
import com.cybelor.core.model.WalletInfo
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import repository.Api
import java.io.Closeable
import java.net.InetAddress
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

private val json = Api.json

/** A refused call: answered with [status] and {"message": ...}. */
private class HttpError(val status: Int, message: String) : Exception(message)

private class Gift(val name: String, val image: String, val price: Long, val effect: String)

private val GIFTS = mapOf(1L to Gift("Rose", "rose", 10, "float"), 2L to Gift("Rocket", "rocket", 100, "fullscreen"))

private class Room(var live: Live) {
    val comments = mutableListOf<LiveCommentItem>()
    val packets = mutableListOf<RedPacketItem>()
    val guesses = mutableListOf<GuessInfo>()
    val lotteries = mutableListOf(LotteryInfo(1, "Lucky draw"))
    var flag = false
    val sockets = mutableListOf<WebSocket>()
}

class Backend : Closeable {
    private val server = MockWebServer()
    private val lock = Any()
    private val fanOut = Executors.newSingleThreadScheduledExecutor()
    private var base = ""
    /**
     * Every call acts as this one fixed user, whose wallet all gifts and bets draw on, because
     * answer reads only the method, path and body and never a header, whereas "api/user/me" on a
     * live server answers for whichever user makes the call.
     */
    private var user = User(7, "Viewer", "viewer01", "", 3, false, WalletInfo(1000))
    private val rooms = HashMap<Long, Room>()
    private val bets = HashMap<Long, GuessBet>() // guess id -> the user's bet on it
    private var nextCommentId = 100L
    private var nextPacketId = 100L
    private var nextGuessId = 100L

    /** Starts on 127.0.0.1 at [port] (0 = any free one); returns the base URL, ending with "/". */
    fun start(port: Int = 0): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        base = "http://127.0.0.1:${server.port}/"
        return base
    }

    override fun close() {
        synchronized(lock) { rooms.values.flatMap { it.sockets }.forEach { it.close(1001, "backend closing") } }
        fanOut.shutdownNow()
        server.shutdown()
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return error(404, "not found")
        val segments = url.pathSegments
        val id = segments.getOrNull(2)?.toLongOrNull()
        // e.g. "POST api/lives/{id}/danmu": the third segment, when a number, is the id
        val route = request.method + " " + segments.mapIndexed { i, s -> if (i == 2 && id != null) "{id}" else s }.joinToString("/")
        return try {
            synchronized(lock) {
                if (route == "GET ws/lives/{id}") socket(id!!) else handle(route, id, request.body.readUtf8())
            }
        } catch (e: HttpError) {
            error(e.status, e.message ?: "")
        }
    }

    private fun handle(route: String, id: Long?, text: String): MockResponse = when (route) {
        "GET api/user/me" -> ok(User.serializer(), user)
        "GET api/lives/{id}" -> ok(Live.serializer(), room(id!!).live)
        "GET api/lives/{id}/comments" -> ok(LiveCommentsResponse.serializer(), LiveCommentsResponse(room(id!!).comments.toList()))
        "GET api/lives/{id}/guesses" -> ok(ListSerializer(GuessInfo.serializer()), room(id!!).guesses.toList())
        "GET api/lives/{id}/red-packets" -> ok(ListSerializer(RedPacketItem.serializer()), room(id!!).packets.toList())
        "GET api/lives/{id}/lotteries" -> reply(200, buildJsonObject {
            putJsonArray("data") { room(id!!).lotteries.forEach { add(json.encodeToJsonElement(LotteryInfo.serializer(), it)) } }
        }.toString())
        "POST api/lives/{id}/danmu" -> danmu(room(id!!), body(text).str("content"))
        "POST api/lives/{id}/gifts" -> gift(room(id!!), body(text).long("gift_id"))
        "POST api/lives/{id}/flag" -> empty().also { room(id!!).flag = body(text).bool("enabled") }
        "POST api/lives/{id}/join" -> empty().also {
            val body = body(text)
            broadcast(room(id!!), WsUserEnter(user.id, body.str("user_name"), body.int("level"), 0, emptyList()))
        }
        "POST api/guesses/{id}/bets" -> body(text).let { bet(id!!, it.int("option_id"), it.long("amount")) }
        "GET api/guesses/{id}/bet" -> ok(GuessBet.serializer(), bets[id!!] ?: throw HttpError(404, "no bet on guess $id"))
        "POST stub/lives/{id}/events" -> empty().also {
            val event = runCatching { json.decodeFromString(WsEvent.serializer(), text) }.getOrElse { throw HttpError(400, "bad event: ${it.message}") }
            room(id!!).let { room -> broadcast(room, apply(room, event)) }
        }
        "POST stub/lives/{id}/live" -> empty().also {
            room(id!!).live = runCatching { json.decodeFromString(Live.serializer(), text) }.getOrElse { throw HttpError(400, "bad live") }
        }
        else -> throw HttpError(404, "no route for $route")
    }

    private fun danmu(room: Room, content: String): MockResponse {
        if (content.isBlank()) throw HttpError(400, "content is blank")
        val now = Instant.now()
        val id = nextCommentId++
        room.comments += LiveCommentItem(id, user.id, user.name, user.avatar, user.level, content, "TEXT", createdAt = iso(now.epochSecond))
        val chat = WsChatMessage(id, userId = user.id, userName = user.name, avatar = user.avatar, content = content,
            msgType = "TEXT", timestamp = now.epochSecond, score = user.level)
        // The sender gets its answer first; the chat reaches the room's sockets a moment later.
        fanOut.schedule({ synchronized(lock) { broadcast(room, chat) } }, 500, TimeUnit.MILLISECONDS)
        return ok(SentDanmu.serializer(), SentDanmu(id, now.toEpochMilli()))
    }

    private fun gift(room: Room, giftId: Long): MockResponse {
        val gift = GIFTS[giftId] ?: throw HttpError(404, "no gift $giftId")
        spend(gift.price)
        broadcast(room, WsGiftEvent(user.name, user.avatar, gift.name, gift.image, 1, gift.effect))
        return empty()
    }

    private fun bet(guessId: Long, option: Int, amount: Long): MockResponse {
        val guess = rooms.values.firstNotNullOfOrNull { room -> room.guesses.find { it.id == guessId } }
            ?: throw HttpError(404, "no guess $guessId")
        if (guess.settled) throw HttpError(400, "guess $guessId is settled")
        if (option != 1 && option != 2) throw HttpError(400, "option must be 1 or 2")
        if (amount <= 0) throw HttpError(400, "amount must be positive")
        spend(amount)
        val old = bets[guessId]
        bets[guessId] = if (old?.optionId == option) old.copy(amount = old.amount + amount) else GuessBet(option, amount)
        return empty()
    }

    private fun spend(amount: Long) {
        val score = user.wallet?.score ?: 0
        if (amount > score) throw HttpError(400, "not enough score ($score) for $amount")
        user = user.copy(wallet = WalletInfo(score - amount))
    }

    /** Stores what [event] changes in [room]; returns the event to broadcast (with its fresh id, if it got one). */
    private fun apply(room: Room, event: WsEvent): WsEvent = when (event) {
        is WsChatMessage -> {
            val time = if (event.timestamp > 0) event.timestamp else Instant.now().epochSecond
            val chat = WsChatMessage(if (event.id == 0L) nextCommentId++ else event.id, event.userId, event.toUserId, event.userName,
                event.avatar, event.content, event.msgType, event.highlighted, time, event.score)
            room.comments += LiveCommentItem(chat.id, chat.userId, chat.userName, chat.avatar, chat.score, chat.content, chat.msgType,
                createdAt = iso(time))
            chat
        }
        is WsRedPacketEvent -> {
            val packet = WsRedPacketEvent(if (event.id == 0L) nextPacketId++ else event.id, event.senderName, event.amount, event.count)
            room.packets += RedPacketItem(packet.id, packet.amount, packet.count, packet.count, iso(Instant.now().epochSecond))
            packet
        }
        is WsRedPacketClaim -> event.also {
            room.packets.replaceAll { if (it.id == event.packetId) it.copy(remainingCount = (it.remainingCount - 1).coerceAtLeast(0)) else it }
        }
        is WsGuessEvent -> {
            val guess = GuessInfo(if (event.id == 0L) nextGuessId++ else event.id, event.optionA, event.optionB, event.settled, event.result)
            val at = room.guesses.indexOfFirst { it.id == guess.id }
            if (at >= 0) room.guesses[at] = guess else room.guesses += guess
            WsGuessEvent(guess.id, guess.optionA, guess.optionB, guess.settled, guess.result)
        }
        is WsNoticeEvent -> event.also { room.live = room.live.copy(notice = event.content) }
        is WsMessageRemoved -> event.also { room.comments.removeAll { it.id == event.messageId } }
        else -> event // user_enter, gift, online_count, room_refresh: nothing to store
    }

    private fun socket(liveId: Long): MockResponse {
        val room = room(liveId)
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(lock) {
                room.sockets += webSocket
                broadcast(room, WsOnlineCount(room.sockets.size))
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
                left(webSocket)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = left(webSocket)
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = left(webSocket)

            private fun left(webSocket: WebSocket) = synchronized(lock) {
                if (room.sockets.remove(webSocket)) broadcast(room, WsOnlineCount(room.sockets.size))
            }
        })
    }

    private fun broadcast(room: Room, event: WsEvent) {
        val frame = json.encodeToString(WsEvent.serializer(), event)
        room.sockets.toList().forEach { it.send(frame) }
    }

    private fun room(id: Long): Room = rooms.getOrPut(id) {
        Room(Live("Room $id", "${base}hls/$id.m3u8", "${base}hls/$id-overseas.m3u8", "Welcome to room $id")).apply {
            comments += LiveCommentItem(1, 11, "Alice", "", 2, "hello", "TEXT", createdAt = "2026-12-01T10:00:00Z")
            comments += LiveCommentItem(2, 12, "Bob", "", 5, "hi all", "TEXT", createdAt = "2026-12-01T10:01:00Z")
            packets += RedPacketItem(1, 500, 10, 3, "2026-12-01T10:02:00Z")
            guesses += GuessInfo(1, "Red", "Blue")
        }
    }

    private fun iso(epochSecond: Long) = Instant.ofEpochSecond(epochSecond).truncatedTo(ChronoUnit.SECONDS).toString()

    private fun body(text: String): JsonObject =
        runCatching { json.parseToJsonElement(text).jsonObject }.getOrElse { throw HttpError(400, "body must be a JSON object") }

    private fun JsonObject.field(key: String) = get(key)?.let { runCatching { it.jsonPrimitive }.getOrNull() }
    private fun JsonObject.str(key: String) = field(key)?.contentOrNull ?: throw HttpError(400, "missing \"$key\"")
    private fun JsonObject.long(key: String) = field(key)?.longOrNull ?: throw HttpError(400, "missing number \"$key\"")
    private fun JsonObject.int(key: String) = field(key)?.intOrNull ?: throw HttpError(400, "missing number \"$key\"")
    private fun JsonObject.bool(key: String) = field(key)?.booleanOrNull ?: throw HttpError(400, "missing boolean \"$key\"")

    private fun <T> ok(serializer: SerializationStrategy<T>, value: T) = reply(200, json.encodeToString(serializer, value))
    private fun empty() = reply(200, "{}")
    private fun error(status: Int, message: String) = reply(status, buildJsonObject { put("message", message) }.toString())
    private fun reply(status: Int, body: String) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(body)
}

fun main(args: Array<String>) {
    val backend = Backend()
    val url = backend.start(args.getOrNull(0)?.toInt() ?: 8080)
    println("Backend stand-in at $url")
    Thread.currentThread().join()
}
