/*
 * Everything the room screen draws is held in one immutable value, which the view model's state
 * flow replaces whole on each change. Kotlin code changes it with the data-class copy. The static
 * copy below serves Java and picks each field by one bit of a mask, so its bit numbers follow the
 * constructor's parameter order.
 */
package app.live.room

import com.cybelor.core.model.Live
import com.cybelor.core.model.LotteryInfo

/**
 * The room screen's whole state, in the order of the view model's constructor call. The slots
 * that nothing reads keep their place and type.
 */
data class LiveRoomUiState(
    val live: Live?,
    @JvmField val messages: List<ChatMessage>,
    val onlineCount: Int,
    val title: String,
    val isLoading: Boolean,
    val isGuest: Boolean,
    val flagEnabled: Boolean,
    val lottery: LotteryInfo?,
    val guesses: List<GuessItem>,
    val slot9: List<Any?>,
    val slot10: Any?,
    val message: String?,
    val slot12: List<Any?>,
    val score: Long,
    @JvmField val redPackets: List<RedPacketEntry>,
    val blockedUserIds: Set<Long>,
    @JvmField val activeRedPacket: ActiveRedPacket?,
    val redPacket: RedPacketInfo?,
    val noticeEnabled: Boolean,
    val noticeText: String,
    val slot20: String,
    val slot21: String,
    val slot22: String,
    val slot23: String,
    val slot24: String,
    val slot25: Int,
    val slot26: List<Any?>,
    val slot27: List<Any?>,
    val slot28: Int,
    val line: String,
    val slot30: Boolean,
) {
    /**
     * isLoading has no parameter here, so Java code can't change it through this copy. The
     * data-class copy can, as the send button in RoomPanelBody does.
     */
    companion object {
        /**
         * For the Java callers: a set bit n of [mask] takes field n from [s] instead of the argument.
         * isLoading (field 4) has no argument: it always comes from [s].
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun copy(
            s: LiveRoomUiState, live: Live?, messages: List<ChatMessage>?, onlineCount: Int, title: String?, isGuest: Boolean, flagEnabled: Boolean, lottery: LotteryInfo?, guesses: List<GuessItem>?,
            slot9: List<Any?>?, slot10: Any?, message: String?, slot12: List<Any?>?, score: Long,
            redPackets: List<RedPacketEntry>?, blockedUserIds: Set<Long>?, activeRedPacket: ActiveRedPacket?,
            redPacket: RedPacketInfo?, noticeEnabled: Boolean, noticeText: String?, slot20: String?, slot21: String?,
            slot22: String?, slot23: String?, slot24: String?, slot25: Int, slot26: List<Any?>?, slot27: List<Any?>?,
            slot28: Int, line: String?, slot30: Boolean, mask: Int,
        ): LiveRoomUiState {
            // A set bit n keeps the value from s; a clear bit takes the argument. The cast is
            // unchecked, so each argument must already have its field's type. Example: mask
            // 0x7FFFFFF7 clears only bit 3, so only title comes from the arguments.
            fun <T> pick(n: Int, old: T, new: Any?): T = if (mask and (1 shl n) != 0) old else new as T
            // Arguments are passed by position, so the nth bit, the nth argument and the nth
            // constructor parameter must stay aligned. Bit 4 is never read, because isLoading
            // always comes from s.
            return LiveRoomUiState(
                pick(0, s.live, live), pick(1, s.messages, messages), pick(2, s.onlineCount, onlineCount),
                pick(3, s.title, title), s.isLoading, pick(5, s.isGuest, isGuest),
                pick(6, s.flagEnabled, flagEnabled), pick(7, s.lottery, lottery), pick(8, s.guesses, guesses),
                pick(9, s.slot9, slot9), pick(10, s.slot10, slot10), pick(11, s.message, message),
                pick(12, s.slot12, slot12), pick(13, s.score, score), pick(14, s.redPackets, redPackets),
                pick(15, s.blockedUserIds, blockedUserIds), pick(16, s.activeRedPacket, activeRedPacket),
                pick(17, s.redPacket, redPacket), pick(18, s.noticeEnabled, noticeEnabled),
                pick(19, s.noticeText, noticeText), pick(20, s.slot20, slot20), pick(21, s.slot21, slot21),
                pick(22, s.slot22, slot22), pick(23, s.slot23, slot23), pick(24, s.slot24, slot24),
                pick(25, s.slot25, slot25), pick(26, s.slot26, slot26), pick(27, s.slot27, slot27),
                pick(28, s.slot28, slot28), pick(29, s.line, line), pick(30, s.slot30, slot30),
            )
        }
    }
}
