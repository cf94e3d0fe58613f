/*
 * Fetches the room's guesses and, on success, replaces the list. Each fetched guess takes the bet
 * held by the old entry with the same id, or null. A failed fetch leaves the state unchanged.
 */
package app.live.room

import kotlinx.coroutines.flow.update

/** Loads the room's guesses; a guess that stays keeps the bet already known for it. */
internal class GuessRefreshTask(private val viewModel: LiveRoomViewModel) {
    suspend operator fun invoke() {
        viewModel.competitionRepository.fetchGuesses(viewModel.liveId).onSuccess { guesses ->
            viewModel.uiState.update { state ->
                state.copy(guesses = guesses.map { info -> GuessItem(info, state.guesses.find { it.info.id == info.id }?.bet) })
            }
        }
    }
}
