/*
 * Each static composable passes its id and one RoomUi body to restartable. restartable wraps the
 * body in a restart group keyed by that id, skipping it when allowed. The registered scope
 * rebuilds the call from changed and id alone, which works only because the bodies take no
 * arguments.
 */
package app.live.room;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;

/**
 * The room's no-argument composables, called as ComposeContentHolder calls them: each runs its
 * body in a restart group and registers a ComposeContentHolder with its id as that group's
 * restart scope, so a recomposition of the body runs through it.
 */
public final class RoomComposables {
    /** A composable body as compiled: the composer and the changed flags. */
    public interface Body {
        void compose(Composer composer, int changed);
    }

    private RoomComposables() {
    }

    public static void RoomScreen(int changed, Composer composer) {
        restartable(composer, changed, 0, RoomUiKt::RoomScreenBody);
    }

    public static void RoomPanel(int changed, Composer composer) {
        restartable(composer, changed, 1, RoomUiKt::RoomPanelBody);
    }

    public static void DanmakuLayer(int changed, Composer composer) {
        restartable(composer, changed, 2, RoomUiKt::DanmakuLayerBody);
    }

    public static void GiftLayer(int changed, Composer composer) {
        restartable(composer, changed, 3, RoomUiKt::GiftLayerBody);
    }

    public static void LanguageSetting(int changed, Composer composer) {
        restartable(composer, changed, 5, RoomUiKt::LanguageSettingBody);
    }

    /** Runs [body] in a restart group whose scope is ComposeContentHolder(changed, id). */
    public static void restartable(Composer composer, int changed, int id, Body body) {
        // The group key differs per id, so the composer keeps each composable's group apart.
        Composer c = composer.startRestartGroup(0x7100 + id);
        // With no changed flags and a composer that may skip, nothing new can reach a
        // parameterless body, so its earlier output is kept.
        if (changed == 0 && c.getSkipping()) {
            c.skipToGroupEnd();
        } else {
            body.compose(c, 0);
        }
        // endRestartGroup returns null when nothing in the group can invalidate it, and then no
        // scope is registered.
        ScopeUpdateScope scope = c.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new ComposeContentHolder(changed, id));
        }
    }
}
