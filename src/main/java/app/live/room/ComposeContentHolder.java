/*
 * Wraps one composable call as a two-argument function, so a recompose scope can run it again with
 * a fresh composer. composableId picks which composable is called, and changed holds the change
 * flags from the first call.
 */
package app.live.room;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import screens.ScreenHost;

public final class ComposeContentHolder implements Function2 {
    public final int composableId;
    /**
     * Each branch sets bit 1 on these flags and passes them through updateChangedFlags before
     * calling the composable again.
     */
    public final int changed;

    /**
     * The constructor takes changed first and composableId second, which is the reverse of the
     * field order. Swapping the two arguments would select the wrong composable.
     */
    public ComposeContentHolder(int changed, int composableId) {
        this.composableId = composableId;
        this.changed = changed;
    }

    // Re-invokes the composable selected by composableId when its scope recomposes
    @Override
    public final Object invoke(Object composer, Object force) {
        // Any composableId outside 0 to 4 (the language setting uses 5) falls through to the default branch instead of failing.
        switch (this.composableId) {
            case 0:
                RoomComposables.RoomScreen(RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), (Composer) composer);
                return Unit.INSTANCE;
            case 1:
                RoomComposables.RoomPanel(RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), (Composer) composer);
                return Unit.INSTANCE;
            case 2:
                RoomComposables.DanmakuLayer(RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), (Composer) composer);
                return Unit.INSTANCE;
            case 3:
                RoomComposables.GiftLayer(RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), (Composer) composer);
                return Unit.INSTANCE;
            case 4:
                ScreenHost.Screen(RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), (Composer) composer);
                return Unit.INSTANCE;
            default:
                RoomComposables.LanguageSetting(RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), (Composer) composer);
                return Unit.INSTANCE;
        }
    }
}
