package app.live.room

import java.time.Instant
import kotlinx.coroutines.flow.update

/**
 * Loads the live's active red packets with their creation times; a creation
 * time that can't be parsed falls back to the current time.
 */
internal class LoadRedPacketsEffect(private val viewModel: LiveRoomViewModel) {
    suspend operator fun invoke() {
        // On a failed fetch the current list is kept.
        viewModel.liveRepository.fetchActiveRedPackets(viewModel.liveId).onSuccess { items ->
            val list = items.map { item ->
                val time = runCatching { Instant.parse(item.createdAt).toEpochMilli() }
                    .getOrDefault(System.currentTimeMillis())
                // Instant.parse accepts only ISO-8601 UTC text ending in Z; anything else gets the
                // current time.
                RedPacketEntry(
                    id = item.id,
                    time = time,
                )
            }
            // Replaces the whole list; an empty result clears it.
            viewModel.uiState.update { it.copy(redPackets = list) }
        }
    }
}
