package app.live.room;

import screens.ScreenHost;

/**
 * Each instance re-calls one fixed composable with its stored changed flags, with the low bit
 * always set.
 */
public final class ComposeContentHolder implements B4.e_2 {
    public final int classId;
    public final int changed;

    public ComposeContentHolder(int changed, int classId) {
        this.classId = classId;
        this.changed = changed;
    }

    // Re-invokes the composable selected by classId when its scope recomposes
    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Any classId outside 0 to 4 falls through to the default branch instead of failing.
        switch (this.classId) {
            case 0:
                RoomComposables.RoomScreen(X.d_2.Z(this.changed | 1), (X.q) obj);
                return n4.A_2.a;
            case 1:
                RoomComposables.RoomPanel(X.d_2.Z(this.changed | 1), (X.q) obj);
                return n4.A_2.a;
            case 2:
                K4.o_2.g(X.d_2.Z(this.changed | 1), (X.q) obj);
                return n4.A_2.a;
            case 3:
                E4.a_2.V(X.d_2.Z(this.changed | 1), (X.q) obj);
                return n4.A_2.a;
            case 4:
                ScreenHost.Screen(X.d_2.Z(this.changed | 1), (X.q) obj);
                return n4.A_2.a;
            default:
                g0.c_2.a(X.d_2.Z(this.changed | 1), (X.q) obj);
                return n4.A_2.a;
        }
    }
}
