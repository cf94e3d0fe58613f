package app.live.room;

import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * Copies each emitted id set into the UI state.
 */
public final class BlockedUsersReducer extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object userIds;
    public final LiveRoomViewModel viewModel;

    public BlockedUsersReducer(LiveRoomViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object userIds, Continuation completion) {
        BlockedUsersReducer blockedUsersReducer = new BlockedUsersReducer(this.viewModel, completion);
        blockedUsersReducer.userIds = userIds;
        return blockedUsersReducer;
    }

    @Override
    public final Object invoke(Object userIds, Object completion) {
        BlockedUsersReducer blockedUsersReducer = (BlockedUsersReducer) create((Set<Long>) userIds, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        blockedUsersReducer.invokeSuspend(unit);
        return unit;
    }

    /**
     * Puts each emitted set into uiState whole, retrying with a freshly read state until compareAndSet accepts
     * the copy. All other fields come from that latest state, so an empty set clears the field
     * rather than being skipped.
     */
    @Override
    public final Object invokeSuspend(Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        Set<Long> userIds = (Set) this.userIds;
        MutableStateFlow<LiveRoomUiState> uiStateFlow = this.viewModel.uiState;
        while (true) {
            LiveRoomUiState state = uiStateFlow.getValue();
            if (uiStateFlow.compareAndSet(state,
                    LiveRoomUiState.copy(state, null, null, 0, null, false, false, null, null, null, null, null, null, 0L, null, userIds, null, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147450879))) {
                return Unit.INSTANCE;
            }
        }
    }
}
