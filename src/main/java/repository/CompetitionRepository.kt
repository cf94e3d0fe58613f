/*
 * Fetches the room's guesses as a JSON array of GuessInfo, and returns a network, HTTP or decoding
 * failure inside the Result.
 */
package repository

import com.cybelor.core.model.GuessInfo
import kotlinx.serialization.builtins.ListSerializer

/** The room's guesses. */
class CompetitionRepository(private val api: Api) {
    suspend fun fetchGuesses(liveId: Long): Result<List<GuessInfo>> =
        runCatching { api.get("api/lives/$liveId/guesses", ListSerializer(GuessInfo.serializer())) }
}
