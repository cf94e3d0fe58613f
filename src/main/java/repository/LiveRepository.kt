/*
 * Every room call to the backend goes through here: fetches of the live, its red packets and its
 * lotteries, and posts for danmu, gifts, the flag, joining and bets. Each call builds its path
 * from the live or guess id and sends a small JSON body where one is needed. Each is wrapped in
 * runCatching, so callers get a Result and never an exception. Calls whose reply the app ignores
 * decode it as a bare JsonObject, and the function maps it to Unit.
 */
package repository

import com.cybelor.core.model.GuessBet
import com.cybelor.core.model.ListLotteriesResponse
import com.cybelor.core.model.Live
import com.cybelor.core.model.LotteryInfo
import com.cybelor.core.model.RedPacketItem
import com.cybelor.core.model.SentDanmu
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import store.BlockedUserStore

/** The live room's calls to the backend. */
class LiveRepository(private val api: Api) {
    /**
     * Each LiveRepository makes its own store; the tests publish blocked ids to this one through
     * the view model.
     */
    @JvmField val store = BlockedUserStore()

    suspend fun fetchLive(liveId: Long): Result<Live> = runCatching { api.get("api/lives/$liveId", Live.serializer()) }

    suspend fun fetchActiveRedPackets(liveId: Long): Result<List<RedPacketItem>> =
        runCatching { api.get("api/lives/$liveId/red-packets", ListSerializer(RedPacketItem.serializer())) }

    /**
     * The lotteries come wrapped in a response object, and only its lotteries list is returned.
     */
    suspend fun fetchLottery(liveId: Long): Result<List<LotteryInfo>> =
        runCatching { api.get("api/lives/$liveId/lotteries", ListLotteriesResponse.serializer()).lotteries }

    suspend fun sendDanmu(liveId: Long, text: String): Result<SentDanmu> =
        runCatching { api.post("api/lives/$liveId/danmu", buildJsonObject { put("content", text) }, SentDanmu.serializer()) }

    /**
     * extra is sent exactly as the caller passes it.
     */
    suspend fun sendGift(liveId: Long, giftId: Long, extra: String): Result<Unit> = runCatching {
        api.post("api/lives/$liveId/gifts", buildJsonObject { put("gift_id", giftId); put("extra", extra) }, JsonObject.serializer())
    }

    suspend fun setFlag(liveId: Long, enabled: Boolean): Result<Unit> = runCatching {
        api.post("api/lives/$liveId/flag", buildJsonObject { put("enabled", enabled) }, JsonObject.serializer())
    }

    suspend fun join(liveId: Long, userName: String, level: Int): Result<Unit> = runCatching {
        api.post("api/lives/$liveId/join", buildJsonObject { put("user_name", userName); put("level", level) }, JsonObject.serializer())
    }

    /**
     * The bet goes to the guess's own path, not the live's, and source is sent as given.
     */
    suspend fun placeBet(guessId: Long, optionId: Int, amount: Long, source: String): Result<Unit> = runCatching {
        val body = buildJsonObject { put("option_id", optionId); put("amount", amount); put("source", source) }
        api.post("api/guesses/$guessId/bets", body, JsonObject.serializer())
    }

    /** The signed-in user's bet on [guessId]; null when there is none or it can't be fetched. */
    suspend fun fetchGuessInfo(guessId: Long): GuessBet? =
        runCatching { api.get("api/guesses/$guessId/bet", GuessBet.serializer()) }.getOrNull()
}
