/*
 * Turns each gateway event into changes on the view model. Chat, gift, red packet, guess,
 * user-enter and notice events become ChatMessage lines through addMessage. Online counts, red
 * packet lists and message removals are written into the uiState flow. Guess, enter and refresh
 * events launch follow-up tasks in the view model scope. create binds the event to a new instance,
 * and invoke runs invokeSuspend at once with Unit, so nothing here suspends. Each line created
 * locally takes vm.localMessageId and then lowers that field by one. The view model also holds
 * shared state used here: the userNames cache, sentDanmuIds and shownNoticeIds.
 */
package app.live.room;

import com.cybelor.core.data.ws.WsChatMessage;
import com.cybelor.core.data.ws.WsEvent;
import com.cybelor.core.data.ws.WsGiftEvent;
import com.cybelor.core.data.ws.WsGuessEvent;
import com.cybelor.core.data.ws.WsMessageRemoved;
import com.cybelor.core.data.ws.WsNoticeEvent;
import com.cybelor.core.data.ws.WsOnlineCount;
import com.cybelor.core.data.ws.WsRedPacketEvent;
import com.cybelor.core.data.ws.WsRoomRefresh;
import com.cybelor.core.data.ws.WsUserEnter;
import com.cybelor.core.data.ws.WsRedPacketClaim;

import androidx.lifecycle.ViewModelKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.flow.MutableStateFlow;
import locale.Translator;

/**
 * Room event reduction: maps WebSocket events to UI state updates.
 */
public final class RoomEventReducer extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set only by create, then read once and cast to WsEvent at the start of invokeSuspend.
     */
    public Object event;
    public final LiveRoomViewModel viewModel;

    public RoomEventReducer(LiveRoomViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object event, Continuation completion) {
        RoomEventReducer roomEventReducer = new RoomEventReducer(this.viewModel, completion);
        roomEventReducer.event = event;
        return roomEventReducer;
    }

    /**
     * Does not wait on the continuation. It runs the new instance's body at once and always
     * returns Unit.
     */
    @Override
    public final Object invoke(Object event, Object completion) {
        RoomEventReducer roomEventReducer = (RoomEventReducer) create((WsEvent) event, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        roomEventReducer.invokeSuspend(unit);
        return unit;
    }

    /**
     * Applies one gateway event to the view model. Every branch that edits uiState re-reads the
     * state and retries until compareAndSet accepts the copy, so a concurrent update is built upon rather than
     * overwritten.
     */
    @Override
    public final Object invokeSuspend(Object resumeResult) {
        long time;
        ResultKt.throwOnFailure(resumeResult);
        WsEvent event = (WsEvent) this.event;
        LiveRoomViewModel vm = this.viewModel;
        if (event instanceof WsChatMessage) {
            WsChatMessage chat = (WsChatMessage) event;
            long targetId = chat.toUserId;
            // Chat is kept only when it is unaddressed (toUserId 0) or addressed to the current
            // user. userId holds that user's id, set by UserUpdateReducer, and is 0 when
            // there is no user.
            if (targetId == 0 || targetId == vm.userId) {
                String type = chat.msgType;
                // Both type strings produce one SYSTEM line with a fixed sender label and an empty
                // avatar. This path emits no danmaku and does not read or fill the name cache.
                if (type.equals("SYSTEM_MESSAGE") || type.equals("SYSTEM")) {
                    String text = chat.content;
                    long id = chat.id;
                    if (id <= 0) {
                        // Messages without a server id get a decreasing local id
                        id = vm.localMessageId;
                        vm.localMessageId = id - 1;
                    }
                    long now = System.currentTimeMillis();
                    // The second argument is chat.id as received, even when it was 0 or below and
                    // a local id replaced it in the line.
                    vm.addMessage(new ChatMessage(id, now, "\u7cfb\u7edf", "", text, "SYSTEM", 0, false, 0L, 0L, 0, null, 0, null, null, false, 65472), chat.id);
                } else {
                    // Caches the sender's name by user id when it is not blank and the id
                    // is positive. Later messages from the same sender whose name is blank
                    // are labelled from this cache, or with an empty name if nothing is cached.
                    if (!StringsKt.isBlank(chat.userName) && chat.userId > 0) {
                        vm.userNames.put(chat.userId, chat.userName);
                    }
                    String name = chat.userName;
                    if (StringsKt.isBlank(name)) {
                        String cached = vm.userNames.get(chat.userId);
                        name = cached != null ? cached : "";
                    }
                    // An id found in sentDanmuIds suppresses the danmaku entry once. remove consumes the
                    // entry, so a second message with the same id shows again. Ids of 0 or
                    // below are never looked up.
                    if (chat.id <= 0 || !vm.sentDanmuIds.remove(chat.id)) {
                        // The danmaku text is the content alone when no name is known, and "name:
                        // content" otherwise. The message's highlighted flag is carried over.
                        vm.eventFlow.tryEmit(new DanmakuEntry(StringsKt.isBlank(name) ? chat.content : name + ": " + chat.content, chat.highlighted));
                    }
                    long id = chat.id;
                    if (id <= 0) {
                        id = vm.localMessageId;
                        vm.localMessageId = id - 1;
                    }
                    String text = chat.content;
                    long timestamp = chat.timestamp;
                    if (timestamp <= 0) {
                        time = System.currentTimeMillis();
                    } else {
                        // Timestamps in seconds are converted to milliseconds
                        time = 1 <= timestamp && timestamp < 1000000000000L ? timestamp * 1000 : timestamp;
                    }
                    // The line is typed TEXT and carries the sender's score, avatar and
                    // highlighted flag. chat.id as received goes along as the server id.
                    vm.addMessage(new ChatMessage(id, time, name, chat.avatar, text, "TEXT", chat.score, chat.highlighted, 0L, 0L, 0, null, 0, null, null, false, 65280), chat.id);
                }
            }
        } else {
            long now;
            LiveRoomUiState current;
            if (event instanceof WsGiftEvent) {
                // A gift both emits an effect on effectFlow and adds a GIFT line to the chat. The
                // line always gets a fresh local id and passes 0 instead of a server id.
                vm.effectFlow.tryEmit(new GiftEffect(((WsGiftEvent) event).userName, ((WsGiftEvent) event).avatar, ((WsGiftEvent) event).giftName, ((WsGiftEvent) event).giftImage, ((WsGiftEvent) event).count, ((WsGiftEvent) event).giftEffect));
                long id = vm.localMessageId;
                vm.localMessageId = id - 1;
                now = System.currentTimeMillis();
                // The text is the gift name, with " ×N" added only when count is above 1. For
                // example, count 3 gives "giftName ×3", while count 1 or 0 gives the bare name.
                vm.addMessage(new ChatMessage(id, now, ((WsGiftEvent) event).userName, ((WsGiftEvent) event).avatar, ((WsGiftEvent) event).giftName + (((WsGiftEvent) event).count > 1 ? " \u00d7" + ((WsGiftEvent) event).count : ""), "GIFT", 0, false, 0L, 0L, 0, null, 0, null, null, false, 65472), 0L);
            } else if (event instanceof WsOnlineCount) {
                MutableStateFlow<LiveRoomUiState> uiStateFlow = vm.uiState;
                // Only the online count changes. Every other field comes from the value just
                // re-read.
                do {
                    current = uiStateFlow.getValue();
                } while (!uiStateFlow.compareAndSet(current, LiveRoomUiState.copy(current, null, null, ((WsOnlineCount) event).count, null, false, false, null, null, null, null, null, null, 0L, null, null, null, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147483643)));
            } else if (event instanceof WsRedPacketEvent) {
                long id = vm.localMessageId;
                vm.localMessageId = id - 1;
                now = System.currentTimeMillis();
                String senderName = ((WsRedPacketEvent) event).senderName;
                // Only an empty sender name falls back to the translated text. A name made only of
                // spaces is kept as it is, unlike chat names, which are checked with isBlank.
                if (senderName.length() == 0) {
                    senderName = Translator.translate("room.sentRedPacketBy", null, null);
                }
                // The RED_PACKET line carries the packet id, amount and count. It is added before
                // the list check below, so a repeated event still adds a chat line.
                vm.addMessage(new ChatMessage(id, now, senderName, "", "", "RED_PACKET", 0, false, ((WsRedPacketEvent) event).id, ((WsRedPacketEvent) event).amount, ((WsRedPacketEvent) event).count, null, 0, null, null, false, 63680), 0L);
                MutableStateFlow<LiveRoomUiState> uiStateFlow = vm.uiState;
                while (true) {
                    LiveRoomUiState state = uiStateFlow.getValue();
                    List packets = state.redPackets;
                    // A packet id already in redPackets leaves the list as it is, so a repeated
                    // event adds no duplicate entry. A new id gets one RedPacketEntry appended.
                    boolean exists = false;
                    for (Object item : packets) {
                        if (((RedPacketEntry) item).id == ((WsRedPacketEvent) event).id) {
                            exists = true;
                            break;
                        }
                    }
                    List redPackets;
                    if (exists) {
                        redPackets = state.redPackets;
                    } else {
                        long packetId = ((WsRedPacketEvent) event).id;
                        // The entry's time is read again on every retry of the loop, so it
                        // reflects the attempt that succeeds.
                        time = System.currentTimeMillis();
                        redPackets = CollectionsKt.plus(state.redPackets, new RedPacketEntry(packetId, time));
                    }
                    if (uiStateFlow.compareAndSet(state, LiveRoomUiState.copy(state, null, null, 0, null, false, false, null, null, null, null, null, null, 0L, redPackets, null, null, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147467263))) {
                        break;
                    }
                }
            } else if (event instanceof WsRedPacketClaim) {
                while (true) {
                    LiveRoomUiState state = vm.uiState.getValue();
                    List redPackets;
                    // A claim with amount 0 or below removes every entry with that packet id. A
                    // positive amount leaves the list untouched.
                    if (((WsRedPacketClaim) event).amount <= 0) {
                        ArrayList kept = new ArrayList();
                        for (Object item : state.redPackets) {
                            if (((RedPacketEntry) item).id != ((WsRedPacketClaim) event).packetId) {
                                kept.add(item);
                            }
                        }
                        redPackets = kept;
                    } else {
                        redPackets = state.redPackets;
                    }
                    ActiveRedPacket activeRedPacket = state.activeRedPacket;
                    // Only an active packet with a matching id is changed: its balance drops by
                    // the claimed amount. For example, balance 100 and amount 30 give 70.
                    if (activeRedPacket != null && activeRedPacket.id == ((WsRedPacketClaim) event).packetId) {
                        activeRedPacket = ActiveRedPacket.copy(activeRedPacket, activeRedPacket.balance - ((WsRedPacketClaim) event).amount, null, 55);
                    }
                    if (vm.uiState.compareAndSet(state, LiveRoomUiState.copy(state, null, null, 0, null, false, false, null, null, null, null, null, null, 0L, redPackets, null, activeRedPacket, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147401727))) {
                        break;
                    }
                }
            } else if (event instanceof WsGuessEvent) {
                // GuessRefreshTask is launched without waiting, and the GUESS chat line is added
                // at once after it.
                BuildersKt.launch(ViewModelKt.getViewModelScope(vm), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new GuessRefreshTask(vm).invoke(c));
                long id = vm.localMessageId;
                vm.localMessageId = id - 1;
                now = System.currentTimeMillis();
                String title = ((WsGuessEvent) event).settled ? Translator.translate("room.guessSettled", null, null) : Translator.translate("room.guessCreated", null, null);
                String matchup = ((WsGuessEvent) event).optionA + " vs " + ((WsGuessEvent) event).optionB;
                String result = "";
                if (((WsGuessEvent) event).settled) {
                    String outcome = ((WsGuessEvent) event).result;
                    // OPTION_A and OPTION_B are replaced by the matching option text, and any
                    // other result is shown as received. An unsettled event keeps the result
                    // empty.
                    result = Intrinsics.areEqual(outcome, "OPTION_A") ? ((WsGuessEvent) event).optionA : Intrinsics.areEqual(outcome, "OPTION_B") ? ((WsGuessEvent) event).optionB : outcome;
                }
                vm.addMessage(new ChatMessage(id, now, title, "", "", "GUESS", 0, false, 0L, 0L, 0, null, 0, matchup, result, ((WsGuessEvent) event).settled, 8128), 0L);
            } else if (event instanceof WsUserEnter) {
                // The entry line is skipped only for the current user's own entry at level 1 or
                // below with a non-zero id. For example, the same user at level 2 still gets a
                // line.
                if (((WsUserEnter) event).level > 1 || ((WsUserEnter) event).userId == 0 || ((WsUserEnter) event).userId != vm.userId) {
                    long id = vm.localMessageId;
                    vm.localMessageId = id - 1;
                    now = System.currentTimeMillis();
                    String userName = ((WsUserEnter) event).userName;
                    int score = ((WsUserEnter) event).score;
                    List badges = ((WsUserEnter) event).badges;
                    int level = ((WsUserEnter) event).level;
                    vm.addMessage(new ChatMessage(id, now, userName, "", "", "USER_ENTER", score, false, 0L, 0L, 0, badges, level, null, null, false, 59264), 0L);
                    // EnterMessageTask gets the local id of the line just added, so it can refer
                    // to that exact line.
                    BuildersKt.launch(ViewModelKt.getViewModelScope(vm), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new EnterMessageTask(vm, id).invoke(c));
                }
            } else if (event instanceof WsMessageRemoved) {
                while (true) {
                    LiveRoomUiState state = vm.uiState.getValue();
                    Iterable messages = state.messages;
                    ArrayList remaining = new ArrayList();
                    for (Object message : messages) {
                        // Every message whose id equals messageId is dropped. With no match, an
                        // equal copy of the list is still written back.
                        if (((ChatMessage) message).id != ((WsMessageRemoved) event).messageId) {
                            remaining.add(message);
                        }
                    }
                    if (vm.uiState.compareAndSet(state, LiveRoomUiState.copy(state, null, remaining, 0, null, false, false, null, null, null, null, null, null, 0L, null, null, null, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147483645))) {
                        break;
                    }
                }
            } else if (event instanceof WsRoomRefresh) {
                BuildersKt.launch(ViewModelKt.getViewModelScope(vm), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new RoomRefreshTask(vm).invoke(c));
            } else {
                if (!(event instanceof WsNoticeEvent)) {
                    // Any WsEvent type not matched above ends here and throws instead of being
                    // ignored.
                    throw new NoWhenBranchMatchedException();
                }
                // A non-zero notice id is shown only the first time shownNoticeIds.add accepts it.
                // Id 0 is never deduplicated.
                if (((WsNoticeEvent) event).noticeId == 0 || vm.shownNoticeIds.add(((WsNoticeEvent) event).noticeId)) {
                    String content = ((WsNoticeEvent) event).content;
                    while (true) {
                        LiveRoomUiState state = vm.uiState.getValue();
                        Iterable messages = state.messages;
                        ArrayList withoutNotices = new ArrayList();
                        for (Object message : messages) {
                            if (!((ChatMessage) message).type.equals("NOTICE")) {
                                withoutNotices.add(message);
                            }
                        }
                        // A local id is used up on every pass of the loop, so a failed
                        // compareAndSet spends one id before retrying.
                        long id = vm.localMessageId;
                        vm.localMessageId = id - 1;
                        long ts = System.currentTimeMillis();
                        // The new notice replaces every earlier NOTICE line. mergeMessages
                        // combines the filtered list with the single new line.
                        if (vm.uiState.compareAndSet(state, LiveRoomUiState.copy(state, null, LiveRoomViewModel.mergeMessages(withoutNotices, CollectionsKt.listOf(new ChatMessage(id, ts, "\u516c\u544a", "", content, "NOTICE", 0, false, 0L, 0L, 0, null, 0, null, null, false, 65472))), 0, null, false, false, null, null, null, null, null, null, 0L, null, null, null, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147483645))) {
                            break;
                        }
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}
