/*
 * Opens the configured room, waits for a title and a positive online count, prints the screen's
 * texts and closes the room.
 */
package app.live.room

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Not a test: starts the app under Robolectric against a running backend for room -Dlive (1),
 * at -DbaseUrl, and prints the texts its screen shows. README says how to run it.
 */
@RunWith(RobolectricTestRunner::class)
class RoomLauncher {
    @Test fun launch() {
        val room = Room(System.getProperty("baseUrl", MainActivity.DEFAULT_BASE_URL), System.getProperty("live", "1"))
        room.await(what = "the room") { room.state.title.isNotEmpty() && room.state.onlineCount > 0 }
        room.await(200) { true }
        // The second argument is the prefix, so the header line comes once, above the first text.
        println(room.texts().joinToString("\n", "--- the room's screen ---\n"))
        room.close()
    }
}
