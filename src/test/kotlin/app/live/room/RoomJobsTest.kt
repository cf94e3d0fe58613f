/*
 * Tests the room end to end. Each test starts a Backend, opens MainActivity on live 1 and waits
 * for the first load. It then drives events, clicks and typing, and checks the view model's state
 * and the screen's texts. Events reach the room as posts to stub/lives/1/events. After each test
 * the room closes, the backend stops and the language goes back to zh-CN.
 */
package app.live.room

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.flow.update
import org.robolectric.Robolectric
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import locale.Translator
import stubs.Backend

/** The room's jobs, each from MainActivity's start against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class RoomJobsTest {
    private val backend = Backend()
    private lateinit var base: String
    private lateinit var room: Room

    /**
     * Each test gets a fresh backend; start returns the base URL the room uses.
     */
    @Before fun start() { base = backend.start() }

    /**
     * Translator.language lives in a process-wide object, so without this reset an English test
     * would leave the next test in English.
     */
    @After fun stop() {
        if (::room.isInitialized) room.close()
        backend.close()
        Translator.language = "zh-CN"
    }

    /**
     * The room counts as loaded only once the online count, the guesses and the notice line have
     * all arrived, so every test starts from a complete first load.
     */
    private fun open(): Room = Room(base).also { r ->
        room = r
        r.await(what = "room loaded") { r.state.onlineCount == 1 && r.state.guesses.isNotEmpty() && r.state.messages.any { it.type == "NOTICE" } }
    }

    /**
     * Posts one socket event as JSON; its type field picks the WsEvent subclass.
     */
    private fun event(json: String) = post(base, "stub/lives/1/events", json)

    /**
     * Renders each message as type, sender and text, for example TEXT Alice: hello, so that tests
     * can compare plain lines.
     */
    private fun lines() = room.state.messages.map { "${it.type} ${it.sender}: ${it.text}" }

    @Test fun opensTheRoom() {
        // The lottery notice is stored before the room opens, so UserPrefs finds lottery_time and
        // the room shows Draw at nine and keeps the time 42.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit()
            .putLong("lottery_time", 42).putString("lottery_text", "Draw at nine").putBoolean("lottery_enabled", true).commit()
        open()
        room.await(what = "notice") { "公告: Welcome to room 1" in room.texts() && "Draw at nine" in room.texts() }
        val s = room.state
        assertEquals("Room 1", s.title)
        // The stream URL is the base URL joined with the live's relative playlist path.
        assertEquals("${base}hls/1.m3u8", room.vm.streamUrl)
        assertEquals(listOf("TEXT Alice: hello", "TEXT Bob: hi all"), lines().filter { it.startsWith("TEXT") })
        assertEquals(1, s.messages.count { it.type == "NOTICE" })
        assertEquals(listOf("Red vs Blue"), s.guesses.map { "${it.info.optionA} vs ${it.info.optionB}" })
        assertEquals(listOf(1L), s.redPackets.map { it.id })
        // The red packet's created_at text becomes epoch milliseconds.
        assertEquals(java.time.Instant.parse("2026-12-01T10:02:00Z").toEpochMilli(), s.redPackets[0].time)
        assertEquals("Lucky draw", s.lottery?.title)
        assertEquals(42L, room.vm.lotterySyncTime)
        assertTrue(room.texts().containsAll(listOf("Room 1", "抽奖: Lucky draw")))
    }

    @Test fun signsInAndJoinsOnce() {
        open()
        assertFalse(room.state.isGuest)
        assertEquals(1000L, room.state.score)
        assertEquals(7L, room.vm.userId)
        assertTrue(room.vm.connected && room.vm.joined && room.vm.gateway.joined)
        assertEquals("Viewer", room.vm.gateway.userName)
        room.click("下注 Red") // the wallet changes, so the session emits the user again
        room.await(what = "new score") { room.state.score == 990L }
        event("""{"type":"gift","user_name":"Zoe","gift_name":"Rose","count":2}""")
        room.await(what = "gift line") { "GIFT Zoe: Rose ×2" in lines() }
        // A further second of looper time passes, and there must still be only one gift line, with
        // the online count still at 1.
        room.await(1000) { true }
        assertEquals(1, lines().count { it.startsWith("GIFT") })
        assertEquals(1, room.state.onlineCount)
    }

    @Test fun appliesLiveEvents() {
        open()
        // An active packet with a balance of 500 is set directly, so the claim event below can be
        // traced.
        room.state.let { s -> room.vm.uiState.value = s.copy(activeRedPacket = ActiveRedPacket(1, 500)) }
        // A timestamp in seconds becomes milliseconds, so 1700000000 turns into 1700000000000.
        event("""{"type":"chat","id":0,"user_id":11,"user_name":"Alice","content":"first","timestamp":1700000000}""")
        // A blank name with the same user id 11 still shows as Alice, as the assertion below
        // expects.
        event("""{"type":"chat","id":0,"user_id":11,"user_name":" ","content":"again"}""")
        // Addressed to user 99, not to the signed-in user 7, so it must not show.
        event("""{"type":"chat","to_user_id":99,"user_name":"Eve","content":"not for me"}""")
        // A SYSTEM line shows under the sender 系统.
        event("""{"type":"chat","msg_type":"SYSTEM","content":"maintenance"}""")
        event("""{"type":"online_count","count":42}""")
        // A packet with id 0 and no sender still adds a line under 有人 with empty text, but
        // redPackets keeps only ids 1 and 100.
        event("""{"type":"red_packet","id":0,"sender_name":"","amount":300,"count":3}""")
        event("""{"type":"red_packet","id":100,"sender_name":"Ann","amount":300,"count":3}""")
        // The claim takes 120 from packet 1, so the active balance drops from 500 to 380.
        event("""{"type":"red_packet_claim","packet_id":1,"amount":120}""")
        // Settling with OPTION_B gives a GUESS line whose result is Blue, option B's text, and the
        // guesses are then fetched again.
        event("""{"type":"guess","id":1,"option_a":"Red","option_b":"Blue","settled":true,"result":"OPTION_B"}""")
        event("""{"type":"user_enter","user_id":12,"user_name":"Bob","level":5}""")
        // Removes message 2, which the assertion below expects to be Bob's hi all.
        event("""{"type":"message_removed","message_id":2}""")
        event("""{"type":"notice","notice_id":9,"content":"New rules"}""")
        // The same notice id sent twice must still give only one NOTICE line.
        event("""{"type":"notice","notice_id":9,"content":"New rules"}""")
        room.await(what = "all events") { room.state.onlineCount == 42 && "USER_ENTER Bob: " in lines() && "NOTICE 公告: New rules" in lines() }
        val s = room.state
        assertTrue(lines().toString(), lines().containsAll(listOf("TEXT Alice: first", "TEXT Alice: again", "SYSTEM 系统: maintenance", "RED_PACKET 有人: ")))
        assertEquals(1700000000000L, s.messages.first { it.text == "first" }.time)
        assertFalse(lines().any { "not for me" in it || it == "TEXT Bob: hi all" })
        assertEquals(listOf(1L, 100L), s.redPackets.map { it.id })
        assertEquals(380L, s.activeRedPacket?.balance)
        assertEquals("Red vs Blue Blue", s.messages.first { it.type == "GUESS" }.let { "${it.matchup} ${it.result}" })
        room.await(what = "guess refresh") { room.state.guesses.single().info.settled }
        assertEquals(listOf("公告: New rules"), s.messages.filter { it.type == "NOTICE" }.map { "${it.sender}: ${it.text}" })
        assertEquals(2, lines().count { it.startsWith("RED_PACKET") })
        // Enter lines go away on their own after some time, so this wait moves the clock in steps
        // of 1000 ms.
        room.await(1000, "enter lines removed") { lines().none { it.startsWith("USER_ENTER") } }
        // A claim of 0 means the packet has run out, so packet 1 leaves the list and only 100
        // stays.
        event("""{"type":"red_packet_claim","packet_id":1,"amount":0}""")
        room.await(what = "packet gone") { room.state.redPackets.map { it.id } == listOf(100L) }
    }

    @Test fun reloadsTheLiveOnRefresh() {
        open()
        // With the overseas line chosen, the reload has to use overseas_pull_url_m3u8.
        room.vm.streamLine = "overseas"
        post(base, "stub/lives/1/live", """{"title":"Final","pull_url_m3u8":"","overseas_pull_url_m3u8":"o.m3u8"}""")
        event("""{"type":"room_refresh"}""")
        room.await(what = "new title") { "Final" in room.texts() }
        assertEquals("o.m3u8", room.vm.streamUrl)
    }

    @Test fun sendsADanmu() {
        open()
        room.type("hey")
        room.click("发送")
        // The sent text shows right away as the viewer's own line.
        room.await(what = "echo") { "TEXT Viewer: hey" in lines() && !room.state.isLoading }
        val id = room.state.messages.first { it.text == "hey" }.id
        // The id drops out of sentDanmuIds once the room's own broadcast of the danmu comes back.
        room.await(what = "the broadcast of it") { id !in room.vm.sentDanmuIds }
        // A blank text must fail, with either an empty danmu text or a state message, and leave
        // isLoading false.
        room.type(" ")
        room.click("发送")
        room.await(what = "failure") { "empty danmu" in room.texts() || room.state.message != null }
        assertFalse(room.state.isLoading)
    }

    @Test fun sendsAGift() {
        open()
        room.click("送礼物")
        // After the gift, the score falls from 1000 to 990.
        room.await(what = "gift sent") { "礼物已送出" in room.texts() && room.state.score == 990L }
        // The banner text starts with a space before the sender's name.
        room.await(what = "banner") { " Viewer 送出 Rose ×1" in room.texts() }
    }

    @Test fun betsOnAGuess() {
        open()
        room.click("下注 Blue")
        // After the bet, the guess line reads Red vs Blue · 2: 10.
        room.await(what = "bet") { room.state.message == "下注成功" && "Red vs Blue · 2: 10" in room.texts() }
    }

    @Test fun togglesTheFlag() {
        open()
        // The flag is the one node that carries a toggle state.
        val switch = { room.nodes().first { androidx.compose.ui.semantics.SemanticsProperties.ToggleableState in it.config } }
        switch().config[androidx.compose.ui.semantics.SemanticsActions.OnClick].action!!()
        room.await(what = "flag on") { room.state.flagEnabled }
        // With the backend closed, the second toggle fails, so the flag must go back to on and the
        // network error text must show.
        backend.close()
        switch().config[androidx.compose.ui.semantics.SemanticsActions.OnClick].action!!()
        room.await(what = "flag back on") { room.state.flagEnabled && room.state.message == "网络错误，请稍后重试" }
    }

    @Test fun opensAndClosesARedPacket() {
        open()
        room.click("红包 #1")
        // The dialog shows 7 of 10 claimed.
        room.await(what = "dialog") { "7/10 已领取" in room.texts() }
        assertEquals(RedPacketInfo(1, 500, 10, 7, false, null), room.state.redPacket)
        room.click("关闭")
        room.await(what = "closed") { room.state.redPacket == null && "7/10 已领取" !in room.texts() }
    }

    @Test fun takesBlockedUsersFromTheStore() {
        open()
        // Blocked ids travel from the store through UpdateFlow into the state, and an empty set
        // clears them.
        room.vm.liveRepository.store.updates.publish(setOf(5L, 6L))
        room.await { room.state.blockedUserIds == setOf(5L, 6L) }
        room.vm.liveRepository.store.updates.publish(emptySet())
        room.await { room.state.blockedUserIds.isEmpty() }
    }

    @Test fun leavesTheRoom() {
        open()
        val vm = room.vm
        room.close()
        // Leaving the room must stop reconnects and drop the socket.
        assertFalse(vm.gateway.reconnect)
        assertNull(vm.gateway.socket)
    }

    @Test fun keepsTheChatListRules() {
        open()
        val m = { id: Long, time: Long -> ChatMessage(id, time, "a", "", "x$id", "TEXT") }
        // Merging sorts by time, and for a shared id the newer copy wins: id 2 at time 10 gives
        // way to id 2 at time 20, leaving -1, 1, 2.
        val merged = LiveRoomViewModel.mergeMessages(listOf(m(2, 10), m(1, 10)), listOf(m(-1, 5), m(2, 20)))
        assertEquals(listOf(-1L to 5L, 1L to 10L, 2L to 20L), merged.map { (it as ChatMessage).let { c -> c.id to c.time } })
        val list = listOf(m(1, 1))
        // Adding an empty list returns the same list instance.
        assertSame(list, LiveRoomViewModel.mergeMessages(list, emptyList<ChatMessage>()))
        // Only the newest 200 are kept, so of 250 messages, ids 51 to 250 stay.
        assertEquals((51L..250L).toList(), LiveRoomViewModel.mergeMessages(emptyList<ChatMessage>(), (1L..250L).map { m(it, it) }).map { (it as ChatMessage).id })
        val before = room.state
        // Adding a message with id 1 leaves the very same state object, while a new id such as -5
        // is added.
        room.vm.addMessage(m(1, 99), 1)
        assertSame(before, room.state)
        room.vm.addMessage(m(-5, 99), -5)
        assertTrue(room.state.messages.any { it.id == -5L })
    }

    @Test fun runsDanmakuLanes() {
        open()
        val state = DanmakuState()
        // The lanes run in a separate activity, so their own layout sets the width.
        val layer = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        layer.get().setContent { DanmakuLanes(room.vm, state) }
        room.await { state.width > 0 }
        event("""{"type":"chat","user_id":11,"user_name":"Alice","content":"hi","highlighted":true}""")
        // A chat event reaches the lanes as the text Alice: hi.
        room.await(what = "a danmaku on screen") { state.active.any { it.layout?.layoutInput?.text?.text == "Alice: hi" } }
        assertTrue(state.width > 0 && state.lanes[0] === state.active[0])
        assertEquals(FontWeight.Bold, state.active[0].layout!!.layoutInput.style.fontWeight) // the highlight style
        // Once the item has left the screen, it goes back to the pool.
        room.await(200, "it left the screen") { state.active.isEmpty() && state.pool.size == 1 }
        layer.pause().stop().destroy()
    }

    @Test fun queuesGifts() {
        open()
        event("""{"type":"gift","user_name":"Zoe","gift_name":"Rose"}""")
        event("""{"type":"gift","user_name":"Max","gift_name":"Rocket"}""")
        room.await(what = "first gift") { " Zoe 送出 Rose ×1" in room.texts() }
        // Gifts show one at a time, so the second banner waits until the first one ends.
        assertFalse(" Max 送出 Rocket ×1" in room.texts())
        room.await(what = "second gift") { " Max 送出 Rocket ×1" in room.texts() }
        room.await(what = "no gift") { room.texts().none { "送出" in it && it.startsWith(" ") } }
    }

    @Test fun fadesTheMessage() {
        open()
        // A message set on the state shows as a toast and then clears to null by itself.
        room.vm.uiState.update { it.copy(message = "Hello there") }
        room.await(what = "toast") { "Hello there" in room.texts() }
        room.await(what = "toast gone") { room.state.message == null && "Hello there" !in room.texts() }
    }

    @Test fun switchesTheLanguage() {
        open()
        // The current tag is the picker's button, so clicking zh-CN opens the picker.
        room.click("zh-CN")
        room.await(what = "picker") { room.texts().containsAll(listOf("语言", "简体中文", "English")) }
        room.click("English")
        // After the switch the texts are English, including the online count as 1 online.
        room.await(what = "English texts") { room.texts().containsAll(listOf("en-US", "Send", "Send gift", "1 online")) }
    }

    /**
     * A title change in the state has to reach the screen through recomposition.
     */
    @Test fun recomposesThroughTheRestartEntries() {
        open()
        room.vm.uiState.update { it.copy(title = "Renamed") }
        room.await(what = "new title") { "Renamed" in room.texts() }
    }
}
