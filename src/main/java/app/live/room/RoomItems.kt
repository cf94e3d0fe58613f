/*
 * Small immutable values held by the room state and its layers: listed and opened red packets,
 * gift effects, danmaku texts, and guesses paired with bets.
 */
package app.live.room

import com.cybelor.core.model.GuessBet
import com.cybelor.core.model.GuessInfo

/** A red packet of the room, with the time it arrived. */
data class RedPacketEntry(@JvmField val id: Long, val time: Long)

/** The red packet being opened; claims subtract from its balance. */
data class ActiveRedPacket(@JvmField val id: Long, @JvmField val balance: Long, val result: Long? = null) {
    /**
     * copy always keeps id. Mask 0 takes both arguments, mask 0x20 changes only balance, and mask
     * 0x28 returns a copy equal to p.
     */
    companion object {
        /** As RedPacketInfo.copy: bit 3 (8) keeps balance, bit 5 (0x20) keeps result. */
        @JvmStatic
        fun copy(p: ActiveRedPacket, balance: Long, result: Long?, mask: Int) = ActiveRedPacket(
            p.id,
            if (mask and 8 != 0) p.balance else balance,
            if (mask and 0x20 != 0) p.result else result,
        )
    }
}

/** A gift someone sent, as the gift layer shows it. */
data class GiftEffect(
    val userName: String,
    val avatar: String,
    val giftName: String,
    val giftImage: String,
    val count: Int,
    val giftEffect: String,
)

/** A text for the danmaku lanes. */
data class DanmakuEntry(@JvmField val text: String, @JvmField val highlighted: Boolean)

/** A guess of the room with the user's bet on it, if any. */
data class GuessItem(val info: GuessInfo, val bet: GuessBet?)
