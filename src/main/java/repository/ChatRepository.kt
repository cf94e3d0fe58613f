/*
 * Fetches the room's earlier comments through Api.get, keeping any failure inside the Result
 * instead of throwing it.
 */
package repository

import com.cybelor.core.model.LiveCommentsResponse

/** The room's earlier comments. */
class ChatRepository(private val api: Api) {
    suspend fun fetchComments(liveId: Long): Result<LiveCommentsResponse> =
        runCatching { api.get("api/lives/$liveId/comments", LiveCommentsResponse.serializer()) }
}
