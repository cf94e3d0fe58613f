/*
 * Keeps the last user the backend reported in a state flow that starts as null. refresh fetches
 * api/user/me and replaces the value only on success, so anyone reading user sees null until the
 * first fetch succeeds.
 */
package session

import com.cybelor.core.model.User
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import repository.Api

/** The signed-in user, as the backend last reported it. */
class SessionManager(private val api: Api) {
    private val current = MutableStateFlow<User?>(null)
    @JvmField val user: StateFlow<User?> = current

    /** Fetches the user again; a failed fetch keeps the one known. */
    suspend fun refresh() {
        runCatching { api.get("api/user/me", User.serializer()) }.onSuccess { current.value = it }
    }
}
