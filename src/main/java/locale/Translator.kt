/*
 * The app's texts sit in two in-memory tables keyed by language tag, and the chosen tag is held in
 * Compose state. translate looks up the key in the given language, or the chosen one, then falls
 * back to the given fallback and finally to the key itself. A missing text therefore shows as its
 * key instead of failing. Because language is read through mutableStateOf, a composable that calls
 * translate while composing recomposes when LanguageActions sets another tag.
 */
package locale

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** The app's string table, in zh-CN and en-US, and the language chosen. */
object Translator {
    /** A state, so that composables that read a text recompose when the language changes. */
    @JvmStatic
    var language by mutableStateOf("zh-CN")

    /**
     * Both maps need the same keys, since a key found only in zh-CN shows as the raw key under
     * en-US. For example, translate("room.send") gives 发送 under zh-CN and Send after the switch to
     * en-US. An unknown tag such as fr-FR finds no table and returns the fallback or the key.
     */
    private val table = mapOf(
        "zh-CN" to mapOf(
            "room.sentRedPacketBy" to "有人",
            "room.guessCreated" to "新竞猜",
            "room.guessSettled" to "竞猜结果",
            "room.guess.bet" to "下注成功",
            "room.gift.send" to "礼物已送出",
            "room.online" to "在线",
            "room.send" to "发送",
            "room.gift" to "送礼物",
            "room.flag" to "房间标记",
            "room.redPacket" to "红包",
            "room.claimed" to "已领取",
            "room.expired" to "已抢完",
            "room.close" to "关闭",
            "room.lottery" to "抽奖",
            "room.bet" to "下注",
            "room.sent" to "送出",
            "room.entered" to "进入直播间",
            "setting.language" to "语言",
            "language.zhCN" to "简体中文",
            "language.enUS" to "English",
            "error.network" to "网络错误，请稍后重试",
            "error.unknown" to "出错了",
        ),
        "en-US" to mapOf(
            "room.sentRedPacketBy" to "Someone",
            "room.guessCreated" to "New guess",
            "room.guessSettled" to "Guess result",
            "room.guess.bet" to "Bet placed",
            "room.gift.send" to "Gift sent",
            "room.online" to "online",
            "room.send" to "Send",
            "room.gift" to "Send gift",
            "room.flag" to "Room flag",
            "room.redPacket" to "Red packet",
            "room.claimed" to "claimed",
            "room.expired" to "All claimed",
            "room.close" to "Close",
            "room.lottery" to "Lottery",
            "room.bet" to "Bet",
            "room.sent" to "sent",
            "room.entered" to "joined the room",
            "setting.language" to "Language",
            "language.zhCN" to "简体中文",
            "language.enUS" to "English",
            "error.network" to "Network error, try again later",
            "error.unknown" to "Something went wrong",
        ),
    )

    /** The text of [key] in [language] (the chosen one when null); [fallback], or the key, when it has none. */
    @JvmStatic
    fun translate(key: String, language: String? = null, fallback: String? = null): String =
        table[language ?: this.language]?.get(key) ?: fallback ?: key
}
