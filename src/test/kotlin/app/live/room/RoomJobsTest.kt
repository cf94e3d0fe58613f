package app.live.room

import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.Backend

/** The room's jobs, each from MainActivity's start against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class RoomJobsTest {
    private val backend = Backend()
    private lateinit var base: String
    private lateinit var room: Room

    @Before fun start() { base = backend.start() }

    @After fun stop() {
        if (::room.isInitialized) room.close()
        backend.close()
    }

    private fun open(): Room = Room(base).also { r ->
        room = r
        r.await(what = "room loaded") { r.state.onlineCount == 1 && r.state.guesses.isNotEmpty() && r.state.messages.any { it.type == "NOTICE" } }
    }

    private fun event(json: String) = post(base, "stub/lives/1/events", json)

    private fun lines() = room.state.messages.map { "${it.type} ${it.sender}: ${it.text}" }

    @Test fun opensTheRoom() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit()
            .putLong("lottery_time", 42).putString("lottery_text", "Draw at nine").putBoolean("lottery_enabled", true).commit()
        open()
        room.await(what = "notice") { "公告: Welcome to room 1" in room.texts() && "Draw at nine" in room.texts() }
        val s = room.state
        assertEquals("Room 1", s.title)
        assertEquals("${base}hls/1.m3u8", room.vm.streamUrl)
        assertEquals(listOf("TEXT Alice: hello", "TEXT Bob: hi all"), lines().filter { it.startsWith("TEXT") })
        assertEquals(1, s.messages.count { it.type == "NOTICE" })
        assertEquals(listOf("Red vs Blue"), s.guesses.map { "${it.info.optionA} vs ${it.info.optionB}" })
        assertEquals(listOf(1L), s.redPackets.map { it.id })
        assertEquals(java.time.Instant.parse("2026-12-01T10:02:00Z").toEpochMilli(), s.redPackets[0].time)
        assertEquals("Lucky draw", s.lottery?.title)
        assertEquals(42L, room.vm.lastTime)
        assertTrue(room.texts().containsAll(listOf("Room 1", "抽奖: Lucky draw")))
    }

    @Test fun signsInAndJoinsOnce() {
        open()
        assertFalse(room.state.isGuest)
        assertEquals(1000L, room.state.score)
        assertEquals(7L, room.vm.lastSyncTime)
        assertTrue(room.vm.busy && room.vm.joined && room.vm.gateway.joined)
        room.click("下注 Red") // the wallet changes, so the session emits the user again
        room.await(what = "new score") { room.state.score == 990L }
        event("""{"type":"gift","user_name":"Zoe","gift_name":"Rose","count":2}""")
        room.await(what = "gift line") { "GIFT Zoe: Rose ×2" in lines() }
        room.await(1000) { true }
        assertEquals(1, lines().count { it.startsWith("GIFT") })
        assertEquals(1, room.state.onlineCount)
    }

    @Test fun appliesLiveEvents() {
        open()
        room.state.let { s -> room.vm.uiState.value = s.copy(activeRedPacket = ActiveRedPacket(1, 500)) }
        event("""{"type":"chat","id":0,"user_id":11,"user_name":"Alice","content":"first","timestamp":1700000000}""")
        event("""{"type":"chat","id":0,"user_id":11,"user_name":" ","content":"again"}""")
        event("""{"type":"chat","to_user_id":99,"user_name":"Eve","content":"not for me"}""")
        event("""{"type":"chat","msg_type":"SYSTEM","content":"maintenance"}""")
        event("""{"type":"online_count","count":42}""")
        event("""{"type":"red_packet","id":0,"sender_name":"","amount":300,"count":3}""")
        event("""{"type":"red_packet_claim","packet_id":1,"amount":120}""")
        event("""{"type":"guess","id":1,"option_a":"Red","option_b":"Blue","settled":true,"result":"OPTION_B"}""")
        event("""{"type":"user_enter","user_id":12,"user_name":"Bob","level":5}""")
        event("""{"type":"message_removed","message_id":2}""")
        event("""{"type":"notice","notice_id":9,"content":"New rules"}""")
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
        room.await(1000, "enter lines removed") { lines().none { it.startsWith("USER_ENTER") } }
    }

    @Test fun reloadsTheLiveOnRefresh() {
        open()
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
        room.await(what = "echo") { "TEXT Viewer: hey" in lines() && !room.state.isLoading }
        val id = room.state.messages.first { it.text == "hey" }.id
        room.await(what = "the broadcast of it") { id !in room.vm.idSet }
        room.type(" ")
        room.click("发送")
        room.await(what = "failure") { "empty danmu" in room.texts() || room.state.message != null }
        assertFalse(room.state.isLoading)
    }

    @Test fun sendsAGift() {
        open()
        room.click("送礼物")
        room.await(what = "gift sent") { "礼物已送出" in room.texts() && room.state.score == 990L }
        room.await(what = "banner") { " Viewer 送出 Rose ×1" in room.texts() }
    }

    @Test fun betsOnAGuess() {
        open()
        room.click("下注 Blue")
        room.await(what = "bet") { room.state.message == "下注成功" && "Red vs Blue · 2: 10" in room.texts() }
    }

    @Test fun togglesTheFlag() {
        open()
        val switch = { room.nodes().first { androidx.compose.ui.semantics.SemanticsProperties.ToggleableState in it.config } }
        switch().config[androidx.compose.ui.semantics.SemanticsActions.OnClick].action!!()
        room.await(what = "flag on") { room.state.flagEnabled }
        backend.close()
        switch().config[androidx.compose.ui.semantics.SemanticsActions.OnClick].action!!()
        room.await(what = "flag back on") { room.state.flagEnabled && room.state.message == "网络错误，请稍后重试" }
    }

    @Test fun opensAndClosesARedPacket() {
        open()
        room.click("红包 #1")
        room.await(what = "dialog") { "7/10 已领取" in room.texts() }
        assertEquals(RedPacketInfo(1, 500, 10, 7, false, null), room.state.redPacket)
        room.click("关闭")
        room.await(what = "closed") { room.state.redPacket == null && "7/10 已领取" !in room.texts() }
    }

    @Test fun takesBlockedUsersFromTheStore() {
        open()
        room.vm.liveRepository.store.updates.publish(setOf(5L, 6L))
        room.await { room.state.blockedUserIds == setOf(5L, 6L) }
        room.vm.liveRepository.store.updates.publish(emptySet())
        room.await { room.state.blockedUserIds.isEmpty() }
    }

    @Test fun leavesTheRoom() {
        open()
        val vm = room.vm
        room.close()
        assertFalse(vm.gateway.reconnect)
        assertNull(vm.gateway.socket)
    }
}
