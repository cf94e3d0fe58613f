package app.live.room;

import java.util.Set;

/**
 * Copies each emitted id set into the UI state.
 */
public final class BlockedUsersReducer extends t4.i_2 implements B4.e_2 {
    public Object userIds;
    public final LiveRoomViewModel viewModel;

    public BlockedUsersReducer(LiveRoomViewModel viewModel, r4.c_2 completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final r4.c_2 a(Object obj, r4.c_2 completion) {
        BlockedUsersReducer blockedUsersReducer = new BlockedUsersReducer(this.viewModel, completion);
        blockedUsersReducer.userIds = obj;
        return blockedUsersReducer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        BlockedUsersReducer blockedUsersReducer = (BlockedUsersReducer) a((Set<Long>) obj, (r4.c_2) obj2);
        n4.A_2 unit = n4.A_2.a;
        blockedUsersReducer.m(unit);
        return unit;
    }

    /**
     * Puts each emitted set into uiState whole, retrying with a freshly read state until i accepts
     * the copy. All other fields come from that latest state, so an empty set clears the field
     * rather than being skipped.
     */
    @Override
    public final Object m(Object obj) {
        n4.a_2.e(obj);
        Set<Long> userIds = (Set) this.userIds;
        Q4.Z_2 uiStateFlow = this.viewModel.uiState;
        while (true) {
            Object value = uiStateFlow.getValue();
            LiveRoomUiState state = (LiveRoomUiState) value;
            if (uiStateFlow.i(value,
                    LiveRoomUiState.copy(state, null, null, 0, null, false, false, null, null, null, null, null, null, 0L, null, userIds, null, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147450879))) {
                return n4.A_2.a;
            }
        }
    }
}
