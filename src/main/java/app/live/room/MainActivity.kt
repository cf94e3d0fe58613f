/*
 * Builds the repositories, socket gateway and session over one shared HTTP client, creates the
 * room view model through a factory, and starts a session refresh. It then provides the view model
 * to the Compose tree before showing the screen host.
 */
package app.live.room

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.currentComposer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.cybelor.core.data.ws.WsGateway
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import repository.Api
import repository.ChatRepository
import repository.CompetitionRepository
import repository.LiveRepository
import screens.ScreenHost
import session.SessionManager
import session.UserPrefs

/** Opens the live room that the intent names ("liveId"), against the backend at "baseUrl". */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are optional: without baseUrl the default address is used, and a missing
        // liveId becomes an empty id.
        val baseUrl = intent.getStringExtra(EXTRA_BASE_URL) ?: DEFAULT_BASE_URL
        val liveId = intent.getStringExtra(EXTRA_LIVE_ID).orEmpty()
        // The initializer runs only when this activity has no view model yet. After a rotation,
        // the retained view model keeps its client, gateway and session instead of getting new
        // ones.
        val factory = viewModelFactory {
            initializer {
                val client = OkHttpClient()
                val api = Api(baseUrl, client)
                val session = SessionManager(api)
                // liveId reaches the view model only through this SavedStateHandle, built from the
                // extra under the key liveId.
                LiveRoomViewModel(
                    LiveRepository(api), CompetitionRepository(api), ChatRepository(api), WsGateway(client, baseUrl),
                    session, UserPrefs(applicationContext), SavedStateHandle(mapOf("liveId" to liveId)),
                ).also { viewModel ->
                    // Sign-in stand-in: the session takes the one user that the backend knows.
                    viewModel.viewModelScope.launch { session.refresh() }
                }
            }
        }
        // Returns the retained view model when one exists; the factory is used only for the first
        // one.
        val viewModel = ViewModelProvider(this, factory)[LiveRoomViewModel::class.java]
        setContent {
            // Without this provider, reading LocalRoomViewModel throws, because its default value
            // is an error.
            CompositionLocalProvider(LocalRoomViewModel provides viewModel) {
                ScreenHost.Screen(0, currentComposer)
            }
        }
    }

    companion object {
        const val EXTRA_LIVE_ID = "liveId"
        const val EXTRA_BASE_URL = "baseUrl"

        /** The backend's address when the intent names none: the stand-in on this machine. */
        const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/"
    }
}
