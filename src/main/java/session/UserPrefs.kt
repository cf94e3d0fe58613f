/*
 * Reads the lottery notice that the app keeps in the user_prefs shared preferences. Whether
 * lottery_time exists decides whether any state is returned. When it does, a missing text reads as
 * empty and a missing flag reads as false.
 */
package session

import android.content.Context

/** The lottery notice state that the app stored: when it was synced, its text and whether it shows. */
data class LotteryNoticeState(val time: Long, val text: String, val enabled: Boolean)

/** The user's stored settings. */
class UserPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)

    fun fetchLotteryState(): LotteryNoticeState? {
        if (!prefs.contains("lottery_time")) return null
        return LotteryNoticeState(
            prefs.getLong("lottery_time", 0),
            prefs.getString("lottery_text", "").orEmpty(),
            prefs.getBoolean("lottery_enabled", false),
        )
    }
}
