/*
 * Exercises, under Robolectric, pieces of the room code that need neither a backend nor a screen.
 * These are decoding the backend's JSON through Api.json, choosing between domestic and overseas
 * pull URLs, RedPacketInfo's copy and equality, and danmaku placement. The last test drives
 * placement by calling the frame step with hand-made nanosecond times, then reads DanmakuState's
 * pending, active, nextItem and pool.
 */
package app.live.room

import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.cybelor.core.model.ListLotteriesResponse
import com.cybelor.core.model.Live
import com.cybelor.core.model.LiveCommentItem
import com.cybelor.core.model.LiveCommentsResponse
import com.cybelor.core.model.LotteryInfo
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import repository.Api

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RoomRulesTest {
    @Test fun decodesTheBackendsJson() {
        // Lotteries decode alike under a "data" key and a "lotteries" key; the second one's
        // missing title falls back to LotteryInfo's default.
        assertEquals(listOf(LotteryInfo(3, "Draw")), Api.json.decodeFromString<ListLotteriesResponse>("""{"data":[{"id":3,"title":"Draw"}]}""").lotteries)
        assertEquals(listOf(LotteryInfo(4)), Api.json.decodeFromString<ListLotteriesResponse>("""{"lotteries":[{"id":4}]}""").lotteries)
        // Snake_case keys fill the camelCase fields, and the item's unlisted fields must keep
        // their defaults for the equality below to hold.
        val comments = Api.json.decodeFromString<LiveCommentsResponse>("""{"list":[{"id":5,"user_nickname":"Al","is_streamer":true,"user_level":2}]}""")
        assertEquals(LiveCommentItem(id = 5, userNickname = "Al", userLevel = 2, isStreamer = true), comments.list.single())
    }

    @Test fun resolvesThePullUrl() {
        val live = Live("t", "d.m3u8", "o.m3u8")
        // Region "overseas" takes the overseas URL unless it is empty, then falls back to the
        // domestic one; "domestic" prefers the domestic URL, with the same fallback the other way.
        assertEquals("o.m3u8", LiveRoomViewModel.resolvePullUrl(live, "overseas"))
        assertEquals("d.m3u8", LiveRoomViewModel.resolvePullUrl(live.copy(overseasPullUrlM3u8 = ""), "overseas"))
        assertEquals("d.m3u8", LiveRoomViewModel.resolvePullUrl(live, "domestic"))
        assertEquals("o.m3u8", LiveRoomViewModel.resolvePullUrl(live.copy(pullUrlM3u8 = ""), "domestic"))
    }

    @Test fun copiesAndComparesRedPackets() {
        val p = RedPacketInfo(1, 500, 10, 7, false, null)
        // With 0x28 as the last argument the copy equals p, so both given values are dropped; with
        // 0 they replace the fourth and sixth fields.
        assertEquals(p, RedPacketInfo.copy(p, 0, 5L, 0x28))
        val c = RedPacketInfo.copy(p, 8, 30L, 0)
        assertEquals(RedPacketInfo(1, 500, 10, 8, false, 30L), c)
        assertNotEquals(p, c)
        assertEquals(RedPacketInfo(1, 500, 10, 7, false, null).hashCode(), p.hashCode())
        assertNotEquals(p.hashCode(), RedPacketInfo(1, 500, 10, 7, true, null).hashCode())
    }

    @Test fun placesDanmakuInLanes() {
        val state = DanmakuState().apply { width = 300f; height = 50f } // one lane of 40
        val measurer = TextMeasurer(createFontFamilyResolver(RuntimeEnvironment.getApplication()), Density(1f), LayoutDirection.Ltr)
        val step = DanmakuFrameCallback(Ref.LongRef(), Ref.LongRef(), state, measurer, 40f, 10f, TextStyle(), TextStyle(), mutableLongStateOf(0))
        state.pending.addAll(listOf(DanmakuEntry("one", false), DanmakuEntry("two", true)))
        step(1_000_000_000L)
        assertEquals(2, state.pending.size) // the first frame only records its time
        // 50 ms later the first entry takes the only lane.
        step(1_050_000_000L)
        assertEquals(1, state.active.size)
        assertNotNull(state.nextItem) // the lane is taken: the second waits
        var t = 1_050_000_000L
        while (state.nextItem != null) { t += 100_000_000L; step(t) }
        assertEquals(2, state.active.size) // the second follows once the first's tail left room
        // Ten more seconds of frames carry both entries off the 300-wide area.
        repeat(100) { t += 100_000_000L; step(t) }
        assertEquals(0, state.active.size)
        assertEquals(2, state.pool.size) // both left the screen and wait for reuse
    }
}
