/*
 * If the gift is sent, it clears pendingGift, logs an analytics event, refreshes the session and
 * shows a translated confirmation before calling onSent.
 */
package app.live.room

import kotlinx.coroutines.flow.update
import locale.Translator

/** Sends [giftId] into the room with [extra] and refreshes the session on success. */
internal class SendGiftEffect(
    private val viewModel: LiveRoomViewModel,
    private val giftId: Long,
    private val extra: String,
    private val onSent: () -> Unit,
) {
    suspend operator fun invoke() {
        viewModel.liveRepository.sendGift(viewModel.liveId, giftId, extra)
            .onSuccess {
                viewModel.pendingGift = null
                Analytics.track("send_gift", mapOf("live_id" to viewModel.liveId, "gift_id" to giftId))
                viewModel.session.refresh()
                viewModel.uiState.update { it.copy(message = Translator.translate("room.gift.send")) }
                // Runs last and only on success. A failed send only sets an error message and
                // never calls onSent.
                onSent()
            }
            .onFailure { err -> viewModel.uiState.update { it.copy(message = ErrorMessages.of(err)) } }
    }
}
