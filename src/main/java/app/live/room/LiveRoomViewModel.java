/*
 * Holds the state of one live room screen. The main state is a single MutableStateFlow of
 * LiveRoomUiState, changed through compare-and-set retry loops; two shared flows carry danmaku
 * entries and gift effects. The constructor reads liveId from the SavedStateHandle, subscribes to
 * the session user and repository updates, and launches five loading tasks in viewModelScope. Chat
 * messages are merged by id, ordered by time then id, and capped at 200. Local messages get ids
 * counting down from -1. onCleared turns off gateway reconnection and closes its socket.
 */
package app.live.room;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import com.cybelor.core.model.User;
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

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.comparisons.ComparisonsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import okhttp3.WebSocket;
import repository.ChatRepository;
import repository.CompetitionRepository;
import repository.LiveRepository;
import session.SessionManager;
import session.UserPrefs;
import store.UpdateFlow;

public final class LiveRoomViewModel extends ViewModel {
    public volatile long lotterySyncTime;
    public volatile boolean connected;
    // The signed-in user's id (0 with none): UserUpdateReducer writes it, RoomEventReducer reads it.
    public volatile long userId;
    public String anchorName;
    public Long pendingGift;
    public String streamUrl;
    public String streamLine;
    public String streamTitle;
    public volatile boolean joined;
    /**
     * Along with noticeReady and notice, gates appendNoticeMessage so the notice is posted at most
     * once.
     */
    public volatile boolean noticePosted;
    public volatile boolean noticeReady;
    public final LiveRepository liveRepository;
    public final CompetitionRepository competitionRepository;
    public final ChatRepository chatRepository;
    public final WsGateway gateway;
    public final SessionManager session;
    public final UserPrefs prefs;
    public final long liveId;
    public final MutableStateFlow<LiveRoomUiState> state;
    /**
     * The same object as state, under a second name.
     */
    public final MutableStateFlow<LiveRoomUiState> uiState;
    /**
     * Starts at -1 and is decremented for each local message, so local ids run -1, -2, -3 and so
     * on.
     */
    public long localMessageId;
    public List items;
    public final MutableSharedFlow<DanmakuEntry> eventFlow;
    /**
     * The same flow as eventFlow.
     */
    public final MutableSharedFlow<DanmakuEntry> events;
    public final LinkedHashSet<Long> sentDanmuIds;
    public final MutableSharedFlow<GiftEffect> effectFlow;
    /**
     * The same flow as effectFlow.
     */
    public final MutableSharedFlow<GiftEffect> effects;
    public volatile String notice;
    public final ConcurrentHashMap<Long, String> userNames;
    public final Set<Long> shownNoticeIds;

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
        // A missing or non-numeric liveId gives 0. For example, "42" gives 42 and "abc" gives 0.
        String liveIdText = (String) savedStateHandle.get("liveId");
        Long parsed;
        long liveId;
        if (liveIdText != null && (parsed = StringsKt.toLongOrNull(liveIdText)) != null) {
            liveId = parsed;
        } else {
            liveId = 0L;
        }
        this.liveId = liveId;
        EmptyList empty = EmptyList.INSTANCE;
        this.state = StateFlowKt.MutableStateFlow(
                new LiveRoomUiState(null, empty, 0, "", true, false, false, null, empty, empty, null, null, empty, 0L,
                        empty, EmptySet.INSTANCE, null, null, false, "", "", "", "", "", "", 0, empty, empty, 100, "domestic",
                        false));
        this.uiState = this.state;
        this.localMessageId = -1L;
        this.items = empty;
        // No replay and a buffer of 256 with DROP_OLDEST, so emitting never suspends; the oldest
        // entries are lost when collectors fall behind.
        this.eventFlow = SharedFlowKt.MutableSharedFlow(0, 256, BufferOverflow.DROP_OLDEST);
        this.events = this.eventFlow;
        this.sentDanmuIds = new LinkedHashSet<>();
        // A buffer of 32 with SUSPEND, so once the buffer is full an emitter waits for collectors
        // instead of dropping effects.
        this.effectFlow = SharedFlowKt.MutableSharedFlow(0, 32, BufferOverflow.SUSPEND);
        this.effects = this.effectFlow;
        StateFlow<User> sessionFlow = session.user;
        UserUpdateReducer sessionAction = new UserUpdateReducer(this, null);
        // This collector, and the one below, run until viewModelScope is cancelled.
        FlowKt.launchIn(FlowKt.onEach(sessionFlow, sessionAction), ViewModelKt.getViewModelScope(this));
        UpdateFlow updates = liveRepository.store.updates;
        BlockedUsersReducer updateAction = new BlockedUsersReducer(this, null);
        FlowKt.launchIn(FlowKt.onEach(updates, updateAction), ViewModelKt.getViewModelScope(this));
        // Set before the loads start: one may finish before this constructor does.
        this.notice = "";
        // The five tasks run concurrently, and the order in which they finish is not fixed.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new RoomRefreshTask(this).invoke(c));
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new LoadCommentsTask(this).invoke(c));
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new GuessRefreshTask(this).invoke(c));
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new LoadRedPacketsEffect(this).invoke(c));
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new SyncLotteryStateEffect(this).invoke(c));
        this.userNames = new ConcurrentHashMap<>();
        this.shownNoticeIds = Collections.synchronizedSet(new LinkedHashSet<>());
    }

    // Adds the room notice to the chat once, as a local message with a negative id.
    public static final void appendNoticeMessage(LiveRoomViewModel viewModel) {
        if (!viewModel.noticePosted && !StringsKt.isBlank(viewModel.notice) && viewModel.noticeReady) {
            // The flag is set before the state update, so later calls return early.
            viewModel.noticePosted = true;
            // Post-decrement: the first notice takes -1 and leaves the counter at -2.
            long messageId = viewModel.localMessageId--;
            String notice = viewModel.notice;
            ChatMessage message = new ChatMessage(messageId, 0L, "公告", "", notice, "NOTICE", 0, false, 0L, 0L, 0, null,
                    0, null, null, false, 65472);
            MutableStateFlow<LiveRoomUiState> stateFlow = viewModel.state;
            LiveRoomUiState current;
            // Compare-and-set retry: if another thread replaced the state in between, the value is
            // re-read and the merge is redone, so neither update is lost. The mask 2147483645 is
            // 0x7FFFFFFD, with every low bit set except bit 1, matching the messages argument
            // being the only one supplied.
            do {
                current = stateFlow.getValue();
            } while (!stateFlow.compareAndSet(current,
                    LiveRoomUiState.copy(current, null, mergeMessages(current.messages, CollectionsKt.listOf(message)), 0, null,
                            false, false, null, null, null, null, null, null, 0L, null, null, null, null, false, null,
                            null, null, null, null, null, 0, null, null, 0, null, false, 2147483645)));
        }
    }

    // Merges by message id (newer entries replace older ones), sorts and keeps at most 200.
    public static List mergeMessages(List current, List incoming) {
        // An empty incoming list returns the current list itself, with no copy.
        if (incoming.isEmpty()) {
            return current;
        }
        int size = current.size();
        int capacity = incoming.size() + size;
        // Keyed by id. Incoming messages are put last, so they replace current messages that have
        // the same id.
        LinkedHashMap map = new LinkedHashMap<>(capacity);
        for (ChatMessage message : (List<ChatMessage>) current) {
            map.put(message.id, message);
        }
        for (ChatMessage message : (List<ChatMessage>) incoming) {
            map.put(message.id, message);
        }
        Collection collection = map.values();
        Function1[] selectors = {(Function1<ChatMessage, Long>) m -> m.time, (Function1<ChatMessage, Long>) m -> m.id};
        // Sorts by time, breaking ties by id, then keeps the last 200. With 199 current and 3 new
        // messages there are 202, so the 2 earliest are dropped.
        return CollectionsKt.takeLast(CollectionsKt.sortedWith(collection, ComparisonsKt.compareBy(selectors)), 200);
    }

    /**
     * "overseas" picks the overseas URL when it is non-empty. Otherwise the domestic URL is used,
     * falling back to the overseas one when the domestic URL is empty; if both are empty, the
     * result is empty.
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
        gateway.reconnect = false;
        WebSocket socket = gateway.socket;
        if (socket != null) {
            // 1000 is the WebSocket normal-closure status code.
            socket.close(1000, null);
        }
        // Cleared so that later code finds no socket on the gateway.
        gateway.socket = null;
    }

    // A positive messageId that is already in the list leaves the state unchanged.
    public final void addMessage(ChatMessage message, long messageId) {
        MutableStateFlow<LiveRoomUiState> stateFlow;
        LiveRoomUiState current;
        LiveRoomUiState uiState;
        do {
            stateFlow = this.state;
            current = stateFlow.getValue();
            uiState = current;
            lookup: {
                // Only positive ids are checked for duplicates. Zero and negative (local) ids are
                // always merged.
                if (messageId > 0L) {
                    List messages = uiState.messages;
                    if (messages == null || !messages.isEmpty()) {
                        Iterator iterator = messages.iterator();
                        do {
                            if (!iterator.hasNext()) {
                                break lookup;
                            }
                        } while (((ChatMessage) iterator.next()).id != messageId);
                        // This continue jumps to the loop condition with uiState still equal to
                        // current. The compare-and-set then succeeds without changing anything if
                        // the state is untouched, or retries the whole check if it changed.
                        continue;
                    }
                }
            }
            uiState = LiveRoomUiState.copy(uiState, null, mergeMessages(uiState.messages, CollectionsKt.listOf(message)), 0, null,
                    false, false, null, null, null, null, null, null, 0L, null, null, null, null, false, null, null,
                    null, null, null, null, 0, null, null, 0, null, false, 2147483645);
        } while (!stateFlow.compareAndSet(current, uiState));
    }

    /**
     * Uses the same retry loop. The mask 0x7FFDFFFF leaves only bit 17 clear, so one field takes
     * the value passed in that slot (false) and every other field is kept.
     */
    public final void dismissDialog() {
        MutableStateFlow<LiveRoomUiState> stateFlow;
        LiveRoomUiState value;
        do {
            stateFlow = this.state;
        } while (!stateFlow.compareAndSet(value = stateFlow.getValue(),
                LiveRoomUiState.copy(value, null, null, 0, null, false, false, null, null, null,
                        null, null, null, 0L, null, null, null, null, false, null, null, null, null, null, null, 0,
                        null, null, 0, null, false, 2147352575)));
    }
}
