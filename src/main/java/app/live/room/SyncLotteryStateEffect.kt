package app.live.room

import kotlinx.coroutines.flow.update

/**
 * Loads the room's current lottery, then applies the stored lottery notice
 * state (sync time, text and enabled flag) if there is one.
 */
internal class SyncLotteryStateEffect(private val viewModel: LiveRoomViewModel) {
    suspend operator fun invoke() {
        viewModel.liveRepository.fetchLottery(viewModel.liveId).onSuccess { lotteries ->
            val lottery = lotteries.firstOrNull()
            viewModel.uiState.update { it.copy(lottery = lottery) }
        }
        // Runs even if the fetch failed; with no stored state, the notice fields keep their
        // values.
        viewModel.prefs.fetchLotteryState()?.let { state ->
            viewModel.lotterySyncTime = state.time
            viewModel.uiState.update {
                it.copy(noticeText = state.text, noticeEnabled = state.enabled)
            }
        }
    }
}
