package app.live.room;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import screens.ScreenHost;

/**
 * Each instance re-calls one fixed composable with its stored changed flags, with the low bit
 * always set.
 */
public final class ComposeContentHolder implements Function2 {
    public final int classId;
    public final int changed;

    public ComposeContentHolder(int changed, int classId) {
        this.classId = classId;
        this.changed = changed;
    }

    // Re-invokes the composable selected by classId when its scope recomposes
    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Any classId outside 0 to 4 (the language setting uses 5) falls through to the default branch instead of failing.
        switch (this.classId) {
            case 0:
                RoomComposables.RoomScreen(RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), (Composer) obj);
                return Unit.INSTANCE;
            case 1:
                RoomComposables.RoomPanel(RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), (Composer) obj);
                return Unit.INSTANCE;
            case 2:
                RoomComposables.DanmakuLayer(RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), (Composer) obj);
                return Unit.INSTANCE;
            case 3:
                RoomComposables.GiftLayer(RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), (Composer) obj);
                return Unit.INSTANCE;
            case 4:
                ScreenHost.Screen(RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), (Composer) obj);
                return Unit.INSTANCE;
            default:
                RoomComposables.LanguageSetting(RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), (Composer) obj);
                return Unit.INSTANCE;
        }
    }
}
