package app.live.room

import kotlinx.coroutines.flow.update

/**
 * Sends a public danmu to the room. On success it appends a local message
 * and mirrors it to the event channel (the chat lines omit the avatar), then
 * refreshes the session. [onResult] receives true on success and false on
 * failure.
 */
internal class SendDanmuEffect(
    private val viewModel: LiveRoomViewModel,
    private val text: String,
    private val onResult: (Boolean) -> Unit,
) {
    suspend operator fun invoke() {
        val result = viewModel.liveRepository.sendDanmu(viewModel.liveId, text)
        result.onSuccess { sent ->
            Analytics.track("send_danmu", mapOf("live_id" to viewModel.liveId))
            val selfUser = viewModel.session.user.value
            // The local echo needs a positive server id and a signed-in user; otherwise only the
            // refresh and the callback run.
            if (sent.id > 0 && selfUser != null) {
                // A blank name falls back to the account.
                val displayName = selfUser.name.ifBlank { selfUser.account }
                // A send time of zero or less is replaced by the current time.
                viewModel.addMessage(
                    ChatMessage(
                        id = sent.id,
                        time = sent.time.takeIf { it > 0 } ?: System.currentTimeMillis(),
                        sender = displayName,
                        avatar = selfUser.avatar,
                        text = text,
                        type = "TEXT",
                        level = selfUser.level,
                    ),
                    sent.id,
                )
                viewModel.eventFlow.tryEmit(
                    DanmakuEntry(
                        text = if (displayName.isNotBlank()) "$displayName: $text" else text,
                        highlighted = false,
                    ),
                )
                // Keep the sent-id set bounded by dropping the oldest half.
                viewModel.sentDanmuIds.add(sent.id)
                // Example: at 501 ids the first 250 in iteration order are removed, leaving 251.
                if (viewModel.sentDanmuIds.size > 500) {
                    val iterator = viewModel.sentDanmuIds.iterator()
                    repeat(250) { if (iterator.hasNext()) { iterator.next(); iterator.remove() } }
                }
            }
            viewModel.session.refresh()
            // isLoading is cleared on both outcomes, and onResult runs after the state update.
            viewModel.uiState.update { it.copy(isLoading = false) }
            onResult(true)
        }
        result.onFailure { err ->
            viewModel.uiState.update { it.copy(message = ErrorMessages.of(err), isLoading = false) }
            onResult(false)
        }
    }
}
