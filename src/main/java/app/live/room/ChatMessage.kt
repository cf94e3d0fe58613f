package app.live.room

/** One line of the room's chat: a text, a gift, a red packet, a guess, an enter or a notice. */
data class ChatMessage(
    @JvmField val id: Long,
    @JvmField val time: Long,
    val sender: String,
    val avatar: String,
    val text: String,
    @JvmField val type: String,
    val score: Int = 0,
    val highlighted: Boolean = false,
    val packetId: Long = 0,
    val amount: Long = 0,
    val count: Int = 0,
    val badges: List<String> = emptyList(),
    val level: Int = 0,
    val matchup: String = "",
    val result: String = "",
    val settled: Boolean = false,
) {
    /** For the Java callers: a set bit n of [defaults] gives field n its default instead. */
    constructor(
        id: Long, time: Long, sender: String, avatar: String, text: String, type: String, score: Int,
        highlighted: Boolean, packetId: Long, amount: Long, count: Int, badges: List<String>?, level: Int,
        matchup: String?, result: String?, settled: Boolean, defaults: Int,
    ) : this(
        id, time, sender, avatar, text, type,
        if (defaults and (1 shl 6) != 0) 0 else score,
        defaults and (1 shl 7) == 0 && highlighted,
        if (defaults and (1 shl 8) != 0) 0 else packetId,
        if (defaults and (1 shl 9) != 0) 0 else amount,
        if (defaults and (1 shl 10) != 0) 0 else count,
        if (defaults and (1 shl 11) != 0) emptyList() else badges!!,
        if (defaults and (1 shl 12) != 0) 0 else level,
        if (defaults and (1 shl 13) != 0) "" else matchup!!,
        if (defaults and (1 shl 14) != 0) "" else result!!,
        defaults and (1 shl 15) == 0 && settled,
    )
}
