/*
 * Sends a join for the room with the user's name and level; the call's result is not used.
 */
package app.live.room

/** Tells the backend that the user joined the room; it then announces the user to everyone. */
internal class UserJoinTask(
    private val viewModel: LiveRoomViewModel,
    private val userName: String,
    private val level: Int,
) {
    suspend operator fun invoke() {
        viewModel.liveRepository.join(viewModel.liveId, userName, level)
    }
}
