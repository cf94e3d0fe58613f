/*
 * Turns each fetched comment into a chat message and passes it to addMessage. It then marks the
 * notice ready and appends it.
 */
package app.live.room

import java.time.Instant

/** Loads the room's earlier comments into the chat, then lets the room notice follow them. */
internal class LoadCommentsTask(private val viewModel: LiveRoomViewModel) {
    suspend operator fun invoke() {
        viewModel.chatRepository.fetchComments(viewModel.liveId).onSuccess { response ->
            for (item in response.list) {
                // Instant.parse needs an ISO-8601 instant. An unparseable createdAt takes the
                // current time, so the comment still loads.
                val time = runCatching { Instant.parse(item.createdAt).toEpochMilli() }.getOrDefault(System.currentTimeMillis())
                // A blank nickname falls back to senderName, and a blank type falls back to TEXT;
                // streamer comments are highlighted.
                val message = ChatMessage(
                    id = item.id,
                    time = time,
                    sender = item.userNickname.ifBlank { item.senderName },
                    avatar = item.userAvatar,
                    text = item.content,
                    type = item.type.ifBlank { "TEXT" },
                    highlighted = item.isStreamer,
                    level = item.userLevel,
                )
                viewModel.addMessage(message, item.id)
            }
        }
        // The notice waits for the comments, loaded or not, so it stands after them.
        viewModel.noticeReady = true
        LiveRoomViewModel.appendNoticeMessage(viewModel)
    }
}
