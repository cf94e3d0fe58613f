/*
 * Gives Java callers one composable entry point. Screen hands the composer, the changed flags and
 * ScreenBody to RoomComposables.restartable.
 */
package screens;

import androidx.compose.runtime.Composer;

import app.live.room.RoomComposables;
import app.live.room.RoomUiKt;

/** The app's screen: the live room in the app's theme. */
public final class ScreenHost {
    /**
     * Private, because the class only holds the static entry point.
     */
    private ScreenHost() {
    }

    public static void Screen(int changed, Composer composer) {
        RoomComposables.restartable(composer, changed, 4, RoomUiKt::ScreenBody);
    }
}
