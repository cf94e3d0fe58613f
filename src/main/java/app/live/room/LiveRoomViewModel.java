package app.live.room;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import com.cybelor.core.data.ws.WsGateway;
import com.cybelor.core.model.Live;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import repository.ChatRepository;
import repository.CompetitionRepository;
import repository.LiveRepository;
import session.SessionManager;
import session.UserPrefs;
import store.UpdateFlow;

/**
 * Holds the room's UI state in one state flow and rebuilds it through read-copy-retry loops. The
 * constructor starts all collectors and background coroutines in the view model scope.
 */
public final class LiveRoomViewModel extends ViewModel {
    public volatile long lastTime;
    public volatile boolean busy;
    public String streamUrl;
    public String streamLine;
    public String streamTitle;
    public volatile boolean joined;
    public volatile boolean noticePosted;
    public volatile boolean noticeReady;
    public final LiveRepository liveRepository;
    public final CompetitionRepository competitionRepository;
    public final ChatRepository chatRepository;
    public final WsGateway gateway;
    public final SessionManager session;
    public final UserPrefs prefs;
    public final long liveId;
    public final Q4.Z_2 state;
    public final Q4.F_2 uiState;
    public long localMessageId;
    public List items;
    public final Q4.K_2 eventFlow;
    public final Q4.K_2 events;
    public final LinkedHashSet idSet;
    public final Q4.K_2 effectFlow;
    public final Q4.K_2 effects;
    public volatile String notice;
    public final ConcurrentHashMap cacheMap;
    public final Set handledSet;

    public LiveRoomViewModel(LiveRepository liveRepository, CompetitionRepository competitionRepository,
            ChatRepository chatRepository, WsGateway gateway, SessionManager session, UserPrefs prefs,
            SavedStateHandle savedStateHandle) {
        super();
        Intrinsics.checkNotNullParameter(liveRepository, "liveRepository");
        Intrinsics.checkNotNullParameter(competitionRepository, "competitionRepository");
        Intrinsics.checkNotNullParameter(chatRepository, "chatRepository");
        Intrinsics.checkNotNullParameter(gateway, "gateway");
        Intrinsics.checkNotNullParameter(session, "session");
        Intrinsics.checkNotNullParameter(savedStateHandle, "savedStateHandle");
        this.liveRepository = liveRepository;
        this.competitionRepository = competitionRepository;
        this.chatRepository = chatRepository;
        this.gateway = gateway;
        this.session = session;
        this.prefs = prefs;
        // A missing or non-numeric "liveId" leaves liveId at 0 rather than failing construction.
        String liveIdText = (String) savedStateHandle.get("liveId");
        Long parsed;
        long longValue;
        if (liveIdText != null && (parsed = StringsKt.toLongOrNull(liveIdText)) != null) {
            longValue = parsed;
        } else {
            longValue = 0L;
        }
        this.liveId = longValue;
        EmptyList empty = EmptyList.INSTANCE;
        this.state = Q4.L_2.b(
                new LiveRoomUiState(null, empty, 0, "", true, false, false, null, empty, empty, null, null, empty, 0L,
                        empty, o4.w_2.a, null, null, false, "", "", "", "", "", "", 0, empty, empty, 100, "domestic",
                        false));
        this.uiState = new Q4.F_2(this.state);
        // Local messages get ids -1, -2, … so they stay apart from the positive ids that
        // addMessage deduplicates.
        this.localMessageId = -1L;
        this.items = empty;
        this.eventFlow = Q4.L_2.a(0, 256, P4.a_2.DROP_OLDEST, 1);
        this.events = this.eventFlow;
        this.idSet = new LinkedHashSet<>();
        this.effectFlow = Q4.L_2.a(0, 32, null, 5);
        this.effects = this.effectFlow;
        Q4.F_2 sessionFlow = session.sessionState;
        O0_2 sessionAction = new O0_2(this, null);
        Q4.L_2.k(new Q4.o_2(sessionFlow, sessionAction, 1), ViewModelKt.getViewModelScope(this));
        UpdateFlow updates = liveRepository.store.updates;
        P0_2 updateAction = new P0_2(this, null);
        Q4.L_2.k(new Q4.o_2(updates, updateAction, 1), ViewModelKt.getViewModelScope(this));
        N4.z_2.t(ViewModelKt.getViewModelScope(this), null, null, new W0_2(this, null), 3);
        N4.z_2.t(ViewModelKt.getViewModelScope(this), null, null, new Y0_2(this, null), 3);
        N4.z_2.t(ViewModelKt.getViewModelScope(this), null, null, new Z0_2(this, null), 3);
        N4.z_2.t(ViewModelKt.getViewModelScope(this), null, null, new b1_2(this, null), 3);
        N4.z_2.t(ViewModelKt.getViewModelScope(this), null, null, new LoadRedPacketsEffect(this, null), 3);
        N4.z_2.t(ViewModelKt.getViewModelScope(this), null, null, new SyncLotteryStateEffect(this, null), 3);
        N4.z_2.t(ViewModelKt.getViewModelScope(this), null, null, new a1_2(this, null), 3);
        N4.z_2.t(ViewModelKt.getViewModelScope(this), null, null, new V0_2(this, null), 3);
        this.notice = "";
        this.cacheMap = new ConcurrentHashMap<>();
        this.handledSet = Collections.synchronizedSet(new LinkedHashSet<>());
    }

    // Adds the room notice to the chat once, as a local message with a negative id.
    public static final void appendNoticeMessage(LiveRoomViewModel viewModel) {
        // noticePosted is set before the state update, so a later call with the same notice adds
        // nothing.
        if (!viewModel.noticePosted && !StringsKt.isBlank(viewModel.notice) && viewModel.noticeReady) {
            viewModel.noticePosted = true;
            long messageId;
            // Post-decrement: the first notice gets id -1 and localMessageId becomes -2.
            viewModel.localMessageId = (messageId = viewModel.localMessageId) + -1L;
            String notice = viewModel.notice;
            ChatMessage message = new ChatMessage(messageId, 0L, "公告", "", notice, "NOTICE", 0, false, 0L, 0L, 0, null,
                    0, null, null, false, 65472);
            Q4.Z_2 stateFlow = viewModel.state;
            Object current;
            LiveRoomUiState uiState;
            // If another writer changed the state between read and write, the loop reads it again
            // and rebuilds the copy, so no concurrent update is lost.
            do {
                Object value;
                current = value = stateFlow.getValue();
                uiState = (LiveRoomUiState) value;
            } while (!stateFlow.i(current,
                    LiveRoomUiState.copy(uiState, null, mergeMessages(uiState.messages, h1.e_2.r(message)), 0, null,
                            false, false, null, null, null, null, null, null, 0L, null, null, null, null, false, null,
                            null, null, null, null, null, 0, null, null, 0, null, false, 2147483645)));
        }
    }

    // Merges by message id (newer entries replace older ones), sorts and keeps at most 200.
    public static List mergeMessages(List current, List incoming) {
        // An empty batch returns the same list instance, with no sort or trim.
        if (incoming.isEmpty()) {
            return current;
        }
        int size = current.size();
        int capacity = incoming.size() + size;
        LinkedHashMap map = new LinkedHashMap<>(capacity);
        // Current goes in first so an incoming message with the same id replaces it. A replaced
        // key keeps its first insertion position, which the sort below then reorders anyway.
        for (ChatMessage message : (List<ChatMessage>) current) {
            map.put(message.id, message);
        }
        for (ChatMessage message : (List<ChatMessage>) incoming) {
            map.put(message.id, message);
        }
        Collection collection = map.values();
        Intrinsics.checkNotNullExpressionValue(collection, "<get-values>(...)");
        Iterable iterable = (Iterable) collection;
        Function1[] selectors = {new J4.r_2(15), new J4.r_2(16)};
        return o4.m_2.k0(200, o4.m_2.i0(iterable, new q4.a_2(selectors)));
    }

    /**
     * "overseas" prefers the overseas m3u8 when it is non-empty. Any other line uses the default
     * m3u8 and falls back to overseas only when the default is empty, e.g. line "domestic" with an
     * empty default gives the overseas URL. Both empty gives "".
     */
    public static String resolvePullUrl(Live live, String line) {
        String pullUrl;
        if (Intrinsics.areEqual(line, "overseas") && live.getOverseasPullUrlM3u8().length() > 0) {
            pullUrl = live.getOverseasPullUrlM3u8();
        } else {
            String pullUrlM3u8 = live.getPullUrlM3u8();
            pullUrl = pullUrlM3u8.length() == 0 ? live.getOverseasPullUrlM3u8() : pullUrlM3u8;
        }
        return pullUrl;
    }

    @Override
    public final void onCleared() {
        WsGateway gateway = this.gateway;
        // Reconnect is turned off before the close call, so anything reacting to the close already
        // sees it off. A null socket skips only the close.
        gateway.reconnect = false;
        r5.f_2 socket = gateway.socket;
        if (socket != null) {
            socket.b(1000, null);
        }
        gateway.socket = null;
    }

    // A positive messageId that is already in the list leaves the state unchanged.
    public final void addMessage(ChatMessage message, long messageId) {
        Q4.Z_2 stateFlow;
        Object current;
        LiveRoomUiState uiState;
        do {
            stateFlow = this.state;
            Object value;
            current = value = stateFlow.getValue();
            uiState = (LiveRoomUiState) value;
            lookup: {
                // Ids of 0 or below, which local messages use, skip the duplicate check and are
                // always merged. An empty list also goes straight to the merge.
                if (messageId > 0L) {
                    List messages = uiState.messages;
                    if (messages == null || !messages.isEmpty()) {
                        Iterator iterator = messages.iterator();
                        do {
                            if (!iterator.hasNext()) {
                                break lookup;
                            }
                        } while (((ChatMessage) iterator.next()).id != messageId);
                        // Inside the do-while, continue jumps to the condition with uiState still
                        // equal to current, so the state is set to itself and nothing changes.
                        continue;
                    }
                }
            }
            uiState = LiveRoomUiState.copy(uiState, null, mergeMessages(uiState.messages, h1.e_2.r(message)), 0, null,
                    false, false, null, null, null, null, null, null, 0L, null, null, null, null, false, null, null,
                    null, null, null, null, 0, null, null, 0, null, false, 2147483645);
        } while (!stateFlow.i(current, uiState));
    }

    public final void dismissDialog() {
        Q4.Z_2 stateFlow;
        Object value;
        do {
            stateFlow = this.state;
        } while (!stateFlow.i(value = stateFlow.getValue(),
                LiveRoomUiState.copy((LiveRoomUiState) value, null, null, 0, null, false, false, null, null, null,
                        null, null, null, 0L, null, null, null, null, false, null, null, null, null, null, null, 0,
                        null, null, 0, null, false, 2147352575)));
    }
}
