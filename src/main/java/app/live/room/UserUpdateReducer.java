package app.live.room;

import com.cybelor.core.data.ws.WsConnectTask;
import com.cybelor.core.data.ws.WsGateway;
import com.cybelor.core.model.User;
import com.cybelor.core.model.WalletInfo;

/**
 * Handles user updates: refreshes guest flag and score, and connects the room gateway once a user is known.
 */
public final class UserUpdateReducer extends t4.i_2 implements B4.e_2 {
    public Object user;
    public final LiveRoomViewModel viewModel;

    public UserUpdateReducer(LiveRoomViewModel viewModel, r4.c_2 completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final r4.c_2 a(Object obj, r4.c_2 completion) {
        UserUpdateReducer userUpdateReducer = new UserUpdateReducer(this.viewModel, completion);
        userUpdateReducer.user = obj;
        return userUpdateReducer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        UserUpdateReducer userUpdateReducer = (UserUpdateReducer) a((User) obj, (r4.c_2) obj2);
        n4.A_2 unit = n4.A_2.a;
        userUpdateReducer.m(unit);
        return unit;
    }

    @Override
    public final Object m(Object obj) {
        n4.a_2.e(obj);
        User u = (User) this.user;
        // Stores the user's id, or 0 with no user. RoomEventReducer compares chat targets and
        // enter events against this value.
        this.viewModel.lastSyncTime = u != null ? u.getId() : 0L;
        Q4.Z_2 uiStateFlow = this.viewModel.uiState;
        while (true) {
            Object value = uiStateFlow.getValue();
            LiveRoomUiState state = (LiveRoomUiState) value;
            boolean isGuest = u != null ? u.isGuest() : false;
            WalletInfo walletInfo = u != null ? u.getWallet() : null;
            long score = walletInfo != null ? walletInfo.getScore() : 0L;
            if (uiStateFlow.i(value, LiveRoomUiState.copy(state, null, null, 0, null, isGuest, false, null, null, null, null, null, null, score, null, null, null, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147475423))) {
                break;
            }
        }
        // isLoading is set here and never cleared in this method. Only the first non-null user
        // connects the gateway and subscribes to its events, so later updates do not add another
        // subscriber.
        if (u != null && !this.viewModel.isLoading) {
            this.viewModel.isLoading = true;
            LiveRoomViewModel v = this.viewModel;
            WsGateway gateway = v.gateway;
            long liveId = v.liveId;
            String userName = u.getName();
            // The account stands in when the name fails the b0 check.
            if (K4.n_2.b0(userName)) {
                userName = u.getAccount();
            }
            int score2 = u.getLevel();
            // The socket is closed with normal-closure code 1000 and relaunched only when the live
            // id differs or the gateway has not joined. Otherwise the running connection is kept.
            if (gateway.liveId != liveId || !gateway.joined) {
                gateway.joined = false;
                r5.f_2 socket = gateway.socket;
                if (socket != null) {
                    socket.b(1000, null);
                }
                gateway.socket = null;
                gateway.liveId = liveId;
                gateway.userName = userName;
                gateway.level = score2;
                gateway.retryCount = 0L;
                gateway.joined = true;
                N4.z_2.t(gateway.scope, null, null, new WsConnectTask(gateway, null), 3);
            }
            LiveRoomViewModel v2 = this.viewModel;
            Q4.K_2 events = v2.gateway.events;
            RoomEventReducer roomEventReducer = new RoomEventReducer(v2, null);
            Q4.L_2.k(new Q4.o_2(events, roomEventReducer, 1), androidx.lifecycle.T_2.i(this.viewModel));
        }
        // The join task runs at most once per view model, and only for a user with a positive id.
        if (u != null && u.getId() > 0 && !this.viewModel.isReconnecting) {
            this.viewModel.isReconnecting = true;
            LiveRoomViewModel v3 = this.viewModel;
            String userName2 = u.getName();
            if (K4.n_2.b0(userName2)) {
                userName2 = u.getAccount();
            }
            int score3 = u.getLevel();
            N4.z_2.t(androidx.lifecycle.T_2.i(v3), null, null, new UserJoinTask(v3, userName2, score3, null), 3);
        }
        return n4.A_2.a;
    }
}
