/*
 * On a successful fetch, stores the title and stream URL on the view model, then the live in the
 * state, then the notice before appending it. A failed fetch changes nothing.
 */
package app.live.room

import kotlinx.coroutines.flow.update

/** Loads the live: its title, the stream URL for the chosen line, and the room notice. */
internal class RoomRefreshTask(private val viewModel: LiveRoomViewModel) {
    suspend operator fun invoke() {
        viewModel.liveRepository.fetchLive(viewModel.liveId).onSuccess { live ->
            viewModel.streamTitle = live.title
            // A line chosen on the view model wins over the line in the state.
            viewModel.streamUrl = LiveRoomViewModel.resolvePullUrl(live, viewModel.streamLine ?: viewModel.uiState.value.line)
            viewModel.uiState.update { it.copy(live = live, title = live.title) }
            viewModel.notice = live.notice
            LiveRoomViewModel.appendNoticeMessage(viewModel)
        }
    }
}
