/*
 * Waits five seconds, then drops every message with that id from the state in one atomic update;
 * if none is left, the list is unchanged.
 */
package app.live.room

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/** Removes the USER_ENTER line [messageId] from the chat again after a few seconds. */
internal class EnterMessageTask(private val viewModel: LiveRoomViewModel, private val messageId: Long) {
    suspend operator fun invoke() {
        delay(5000)
        viewModel.uiState.update { state -> state.copy(messages = state.messages.filter { it.id != messageId }) }
    }
}
