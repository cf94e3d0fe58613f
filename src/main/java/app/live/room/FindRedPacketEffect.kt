/*
 * Fetches the live's active red packets, finds the one matching itemId and stores it in uiState as
 * a RedPacketInfo.
 */
package app.live.room

import kotlinx.coroutines.flow.update

/** Looks up one active red packet by [itemId] and puts it into the red packet state. */
internal class FindRedPacketEffect(
    private val viewModel: LiveRoomViewModel,
    private val itemId: Long,
) {
    suspend operator fun invoke() {
        viewModel.liveRepository.fetchActiveRedPackets(viewModel.liveId).onSuccess { items ->
            val item = items.find { it.id == itemId }
            // If no fetched packet has that id, or the fetch fails, uiState is left unchanged.
            if (item != null) {
                viewModel.uiState.update {
                    // The fourth argument is count minus remainingCount, so count 10 with 3
                    // remaining gives 7. The fifth argument is true once remainingCount reaches 0
                    // or below.
                    it.copy(
                        redPacket = RedPacketInfo(
                            item.id,
                            item.total,
                            item.count,
                            item.count - item.remainingCount,
                            item.remainingCount <= 0,
                            null,
                        ),
                    )
                }
            }
        }
    }
}
