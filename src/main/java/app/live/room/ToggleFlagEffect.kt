package app.live.room

import kotlinx.coroutines.flow.update

/** Sets the room flag, refreshing the session on success and reverting the flag on failure. */
internal class ToggleFlagEffect(private val viewModel: LiveRoomViewModel, private val enabled: Boolean) {
    suspend operator fun invoke() {
        // Success leaves flagEnabled untouched; a failure writes !enabled back along with the
        // error message.
        viewModel.liveRepository.setFlag(viewModel.liveId, enabled)
            .onSuccess {
                viewModel.session.refresh()
            }
            .onFailure { err ->
                viewModel.uiState.update { it.copy(message = ErrorMessages.of(err), flagEnabled = !enabled) }
            }
    }
}
