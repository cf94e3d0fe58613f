/*
 * Handles each emitted user, which may be null, in the order needed by the room. It stores the
 * user's id, writes the guest flag and wallet score into uiState, connects the room gateway on the
 * first non-null user, and sends a join once for a user with a positive id. A null user sets
 * userId to 0 and writes guest false and score 0. The connected and joined flags are set before
 * their work is launched and are never cleared here. This keeps a later user from adding a second
 * event subscription or a second join.
 */
package app.live.room;

import com.cybelor.core.data.ws.WsConnectTask;
import com.cybelor.core.data.ws.WsEvent;
import com.cybelor.core.data.ws.WsGateway;
import com.cybelor.core.model.User;
import com.cybelor.core.model.WalletInfo;

import androidx.lifecycle.ViewModelKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import okhttp3.WebSocket;

/**
 * Handles user updates: refreshes guest flag and score, and connects the room gateway once a user is known.
 */
public final class UserUpdateReducer extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object user;
    public final LiveRoomViewModel viewModel;

    public UserUpdateReducer(LiveRoomViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object user, Continuation completion) {
        UserUpdateReducer userUpdateReducer = new UserUpdateReducer(this.viewModel, completion);
        userUpdateReducer.user = user;
        return userUpdateReducer;
    }

    @Override
    public final Object invoke(Object user, Object completion) {
        UserUpdateReducer userUpdateReducer = (UserUpdateReducer) create((User) user, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        userUpdateReducer.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        User user = (User) this.user;
        // RoomEventReducer compares against this value to decide which chat and enter events
        // belong to this user.
        this.viewModel.userId = user != null ? user.getId() : 0L;
        MutableStateFlow<LiveRoomUiState> uiStateFlow = this.viewModel.uiState;
        while (true) {
            LiveRoomUiState state = uiStateFlow.getValue();
            boolean isGuest = user != null ? user.isGuest() : false;
            WalletInfo walletInfo = user != null ? user.getWallet() : null;
            // A user with no wallet writes a score of 0.
            long score = walletInfo != null ? walletInfo.getScore() : 0L;
            if (uiStateFlow.compareAndSet(state, LiveRoomUiState.copy(state, null, null, 0, null, isGuest, false, null, null, null, null, null, null, score, null, null, null, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147475423))) {
                break;
            }
        }
        // connected is set here and never cleared in this method. Only the first non-null user
        // connects the gateway and subscribes to its events, so later updates do not add another
        // subscriber.
        if (user != null && !this.viewModel.connected) {
            this.viewModel.connected = true;
            WsGateway gateway = viewModel.gateway;
            long liveId = viewModel.liveId;
            String userName = user.getName();
            // The account stands in when the name is blank.
            if (StringsKt.isBlank(userName)) {
                userName = user.getAccount();
            }
            int level = user.getLevel();
            // The gateway is reset only when it belongs to another room or has not joined. A
            // gateway already joined to this liveId keeps its socket, userName and level.
            if (gateway.liveId != liveId || !gateway.joined) {
                gateway.joined = false;
                WebSocket socket = gateway.socket;
                if (socket != null) {
                    // Code 1000 is the normal-closure status for WebSockets, and the reason is
                    // null.
                    socket.close(1000, null);
                }
                gateway.socket = null;
                gateway.liveId = liveId;
                gateway.userName = userName;
                gateway.level = level;
                // retryCount goes back to 0, and joined is set before the connect task starts in
                // the gateway's own scope.
                gateway.retryCount = 0L;
                gateway.joined = true;
                BuildersKt.launch(gateway.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new WsConnectTask(gateway).invoke(c));
            }
            MutableSharedFlow<WsEvent> events = viewModel.gateway.events;
            RoomEventReducer roomEventReducer = new RoomEventReducer(viewModel, null);
            // The subscription runs in the view model scope, so it stops when that scope is
            // cancelled.
            FlowKt.launchIn(FlowKt.onEach(events, roomEventReducer), ViewModelKt.getViewModelScope(this.viewModel));
        }
        // A user whose id is 0 or below can connect the gateway above but never starts
        // UserJoinTask.
        if (user != null && user.getId() > 0 && !this.viewModel.joined) {
            this.viewModel.joined = true;
            String name = user.getName();
            if (StringsKt.isBlank(name)) {
                name = user.getAccount();
            }
            int level = user.getLevel();
            // The name is copied into a local that is never reassigned, because the lambda below
            // can only capture effectively final variables.
            String joinName = name;
            BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new UserJoinTask(viewModel, joinName, level).invoke(c));
        }
        return Unit.INSTANCE;
    }
}
