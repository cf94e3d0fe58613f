package app.live.room

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Backend

@RunWith(RobolectricTestRunner::class)
class RoomJobsTest {
    private val backend = Backend()
    private lateinit var base: String

    @Before fun start() { base = backend.start() }

    @After fun stop() = backend.close()

    @Test fun opensTheRoom() {
        val room = Room(base)
        room.await(what = "room loaded") { "Room 1" in room.texts() && room.state.messages.any { it.type == "NOTICE" } && room.vm.gateway.socket != null }
        val s = room.state
        assertEquals("Room 1", s.title)
        assertEquals("${base}hls/1.m3u8", room.vm.streamUrl)
        assertEquals(listOf("Alice: hello", "Bob: hi all"), s.messages.filter { it.type == "TEXT" }.map { "${it.sender}: ${it.text}" })
        assertEquals(1, s.messages.count { it.type == "NOTICE" && it.text == "Welcome to room 1" })
        assertTrue(room.texts().toString(), "公告: Welcome to room 1" in room.texts())
    }
}
