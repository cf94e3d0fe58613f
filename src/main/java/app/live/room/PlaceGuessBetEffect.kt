/*
 * If the bet succeeds, it clears anchorName, logs an analytics event, refreshes the session and
 * shows a translated confirmation, then stores fresh bet info on the matching guess.
 */
package app.live.room

import kotlinx.coroutines.flow.update
import locale.Translator

/** Places a bet on [guessId]/[optionId] and re-fetches that guess's bet info. */
internal class PlaceGuessBetEffect(
    private val viewModel: LiveRoomViewModel,
    private val guessId: Long,
    private val optionId: Int,
    private val amount: Long,
    private val source: String,
) {
    suspend operator fun invoke() {
        // If the bet fails, nothing in onSuccess runs, and the only effect is an error message
        // from ErrorMessages.
        viewModel.liveRepository.placeBet(guessId, optionId, amount, source)
            .onSuccess {
                viewModel.anchorName = null
                Analytics.track(
                    "place_bet",
                    mapOf(
                        "live_id" to viewModel.liveId,
                        "guess_id" to guessId,
                        "option_id" to optionId,
                        "amount" to amount,
                    ),
                )
                viewModel.session.refresh()
                viewModel.uiState.update { it.copy(message = Translator.translate("room.guess.bet")) }
                // The confirmation message is already in uiState before this second request
                // suspends, so it shows while the bet info is being loaded.
                val bet = viewModel.liveRepository.fetchGuessInfo(guessId)
                // Only guesses whose info.id equals guessId get the new bet. Every other guess is
                // kept as it is, and an id that matches none changes nothing.
                viewModel.uiState.update { state ->
                    state.copy(
                        guesses = state.guesses.map { item ->
                            if (item.info.id == guessId) item.copy(bet = bet) else item
                        },
                    )
                }
            }
            .onFailure { err -> viewModel.uiState.update { it.copy(message = ErrorMessages.of(err)) } }
    }
}
