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
    public final Continuation create(Object obj, Continuation completion) {
        UserUpdateReducer userUpdateReducer = new UserUpdateReducer(this.viewModel, completion);
        userUpdateReducer.user = obj;
        return userUpdateReducer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        UserUpdateReducer userUpdateReducer = (UserUpdateReducer) create((User) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        userUpdateReducer.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        User u = (User) this.user;
        // Stores the user's id, or 0 with no user. RoomEventReducer compares chat targets and
        // enter events against this value.
        this.viewModel.userId = u != null ? u.getId() : 0L;
        MutableStateFlow<LiveRoomUiState> uiStateFlow = this.viewModel.uiState;
        while (true) {
            LiveRoomUiState value = uiStateFlow.getValue();
            LiveRoomUiState state = (LiveRoomUiState) value;
            boolean isGuest = u != null ? u.isGuest() : false;
            WalletInfo walletInfo = u != null ? u.getWallet() : null;
            long score = walletInfo != null ? walletInfo.getScore() : 0L;
            if (uiStateFlow.compareAndSet(value, LiveRoomUiState.copy(state, null, null, 0, null, isGuest, false, null, null, null, null, null, null, score, null, null, null, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147475423))) {
                break;
            }
        }
        // connected is set here and never cleared in this method. Only the first non-null user
        // connects the gateway and subscribes to its events, so later updates do not add another
        // subscriber.
        if (u != null && !this.viewModel.connected) {
            this.viewModel.connected = true;
            LiveRoomViewModel v = this.viewModel;
            WsGateway gateway = v.gateway;
            long liveId = v.liveId;
            String userName = u.getName();
            // The account stands in when the name is blank.
            if (StringsKt.isBlank(userName)) {
                userName = u.getAccount();
            }
            int score2 = u.getLevel();
            // The socket is closed with normal-closure code 1000 and relaunched only when the live
            // id differs or the gateway has not joined. Otherwise the running connection is kept.
            if (gateway.liveId != liveId || !gateway.joined) {
                gateway.joined = false;
                WebSocket socket = gateway.socket;
                if (socket != null) {
                    socket.close(1000, null);
                }
                gateway.socket = null;
                gateway.liveId = liveId;
                gateway.userName = userName;
                gateway.level = score2;
                gateway.retryCount = 0L;
                gateway.joined = true;
                BuildersKt.launch(gateway.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new WsConnectTask(gateway).invoke(c));
            }
            LiveRoomViewModel v2 = this.viewModel;
            MutableSharedFlow<WsEvent> events = v2.gateway.events;
            RoomEventReducer roomEventReducer = new RoomEventReducer(v2, null);
            FlowKt.launchIn(FlowKt.onEach(events, roomEventReducer), ViewModelKt.getViewModelScope(this.viewModel));
        }
        // The join task runs at most once per view model, and only for a user with a positive id.
        if (u != null && u.getId() > 0 && !this.viewModel.joined) {
            this.viewModel.joined = true;
            LiveRoomViewModel v3 = this.viewModel;
            String userName2 = u.getName();
            if (StringsKt.isBlank(userName2)) {
                userName2 = u.getAccount();
            }
            int score3 = u.getLevel();
            String joinName = userName2;
            BuildersKt.launch(ViewModelKt.getViewModelScope(v3), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new UserJoinTask(v3, joinName, score3).invoke(c));
        }
        return Unit.INSTANCE;
    }
}
