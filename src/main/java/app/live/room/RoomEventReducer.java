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
    public Object event;
    public final LiveRoomViewModel viewModel;

    public RoomEventReducer(LiveRoomViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        RoomEventReducer roomEventReducer = new RoomEventReducer(this.viewModel, completion);
        roomEventReducer.event = obj;
        return roomEventReducer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RoomEventReducer roomEventReducer = (RoomEventReducer) create((WsEvent) obj, (Continuation) obj2);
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
    public final Object invokeSuspend(Object obj) {
        long currentTimeMillis;
        ResultKt.throwOnFailure(obj);
        WsEvent event2 = (WsEvent) this.event;
        LiveRoomViewModel vm = this.viewModel;
        if (event2 instanceof WsChatMessage) {
            WsChatMessage chat = (WsChatMessage) event2;
            long targetId = chat.toUserId;
            // Chat is kept only when it is unaddressed (toUserId 0) or addressed to the current
            // user. userId holds that user's id, set by UserUpdateReducer, and is 0 when
            // there is no user.
            if (targetId == 0 || targetId == vm.userId) {
                String type = chat.msgType;
                if (type.equals("SYSTEM_MESSAGE") || type.equals("SYSTEM")) {
                    String text = chat.content;
                    long j = chat.id;
                    if (j <= 0) {
                        // Messages without a server id get a decreasing local id
                        j = vm.localMessageId;
                        vm.localMessageId = j - 1;
                    }
                    long currentTimeMillis2 = System.currentTimeMillis();
                    vm.addMessage(new ChatMessage(j, currentTimeMillis2, "\u7cfb\u7edf", "", text, "SYSTEM", 0, false, 0L, 0L, 0, null, 0, null, null, false, 65472), chat.id);
                } else {
                    // Caches the sender's name by user id when it is not blank and the id
                    // is positive. Later messages from the same sender whose name is blank
                    // are labelled from this cache, or with an empty name if nothing is cached.
                    if (!StringsKt.isBlank(chat.userName) && chat.userId > 0) {
                        vm.userNames.put(chat.userId, chat.userName);
                    }
                    String name = chat.userName;
                    if (StringsKt.isBlank(name)) {
                        String cached = (String) vm.userNames.get(chat.userId);
                        name = cached != null ? cached : "";
                    }
                    // An id found in sentDanmuIds suppresses the danmaku entry once. remove consumes the
                    // entry, so a second message with the same id shows again. Ids of 0 or
                    // below are never looked up.
                    if (chat.id <= 0 || !vm.sentDanmuIds.remove(chat.id)) {
                        vm.eventFlow.tryEmit(new DanmakuEntry(StringsKt.isBlank(name) ? chat.content : name + ": " + chat.content, chat.highlighted));
                    }
                    long j2 = chat.id;
                    if (j2 <= 0) {
                        j2 = vm.localMessageId;
                        vm.localMessageId = j2 - 1;
                    }
                    String text2 = chat.content;
                    long time = chat.timestamp;
                    // A missing or non-positive timestamp uses the device clock. Values below
                    // 10^12 are read as seconds: 1700000000 becomes 1700000000000 ms, while
                    // 1700000000000 is kept as is.
                    if (time <= 0) {
                        currentTimeMillis = System.currentTimeMillis();
                    } else {
                        // Timestamps in seconds are converted to milliseconds
                        currentTimeMillis = 1 <= time && time < 1000000000000L ? time * 1000 : time;
                    }
                    vm.addMessage(new ChatMessage(j2, currentTimeMillis, name, chat.avatar, text2, "TEXT", chat.score, chat.highlighted, 0L, 0L, 0, null, 0, null, null, false, 65280), chat.id);
                }
            }
        } else {
            long currentTimeMillis4;
            LiveRoomUiState value;
            LiveRoomUiState state;
            if (event2 instanceof WsGiftEvent) {
                // A gift both emits an effect on effectFlow and adds a GIFT line to the chat. The
                // line always gets a fresh local id and passes 0 instead of a server id.
                vm.effectFlow.tryEmit(new GiftEffect(((WsGiftEvent) event2).userName, ((WsGiftEvent) event2).avatar, ((WsGiftEvent) event2).giftName, ((WsGiftEvent) event2).giftImage, ((WsGiftEvent) event2).count, ((WsGiftEvent) event2).giftEffect));
                long id = vm.localMessageId;
                vm.localMessageId = id - 1;
                currentTimeMillis4 = System.currentTimeMillis();
                vm.addMessage(new ChatMessage(id, currentTimeMillis4, ((WsGiftEvent) event2).userName, ((WsGiftEvent) event2).avatar, ((WsGiftEvent) event2).giftName + (((WsGiftEvent) event2).count > 1 ? " \u00d7" + ((WsGiftEvent) event2).count : ""), "GIFT", 0, false, 0L, 0L, 0, null, 0, null, null, false, 65472), 0L);
            } else if (event2 instanceof WsOnlineCount) {
                MutableStateFlow<LiveRoomUiState> uiStateFlow = vm.uiState;
                // Only the online count changes. Every other field comes from the state read in
                // the same attempt.
                do {
                    value = uiStateFlow.getValue();
                    state = (LiveRoomUiState) value;
                } while (!uiStateFlow.compareAndSet(value, LiveRoomUiState.copy(state, null, null, ((WsOnlineCount) event2).count, null, false, false, null, null, null, null, null, null, 0L, null, null, null, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147483643)));
            } else if (event2 instanceof WsRedPacketEvent) {
                long id2 = vm.localMessageId;
                vm.localMessageId = id2 - 1;
                currentTimeMillis4 = System.currentTimeMillis();
                String b = ((WsRedPacketEvent) event2).senderName;
                // An empty sender name is replaced by the translated room.sentRedPacketBy text.
                if (b.length() == 0) {
                    b = Translator.translate("room.sentRedPacketBy", null, null);
                }
                vm.addMessage(new ChatMessage(id2, currentTimeMillis4, b, "", "", "RED_PACKET", 0, false, ((WsRedPacketEvent) event2).id, ((WsRedPacketEvent) event2).amount, ((WsRedPacketEvent) event2).count, null, 0, null, null, false, 63680), 0L);
                MutableStateFlow<LiveRoomUiState> uiStateFlow4 = vm.uiState;
                while (true) {
                    LiveRoomUiState value4 = uiStateFlow4.getValue();
                    LiveRoomUiState state3 = (LiveRoomUiState) value4;
                    List list3 = state3.redPackets;
                    // The chat line above is added before this check, so a repeated event still
                    // adds a chat line. redPackets, however, gets at most one entry per packet id,
                    // stamped with the time it first arrived.
                    boolean exists = false;
                    for (Object item : list3) {
                        if (((RedPacketEntry) item).id == ((WsRedPacketEvent) event2).id) {
                            exists = true;
                            break;
                        }
                    }
                    List list2;
                    if (exists) {
                        list2 = state3.redPackets;
                    } else {
                        long j3 = ((WsRedPacketEvent) event2).id;
                        currentTimeMillis = System.currentTimeMillis();
                        list2 = CollectionsKt.plus(state3.redPackets, new RedPacketEntry(j3, currentTimeMillis));
                    }
                    if (uiStateFlow4.compareAndSet(value4, LiveRoomUiState.copy(state3, null, null, 0, null, false, false, null, null, null, null, null, null, 0L, list2, null, null, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147467263))) {
                        break;
                    }
                }
            } else if (event2 instanceof WsRedPacketClaim) {
                while (true) {
                    LiveRoomUiState value6 = vm.uiState.getValue();
                    LiveRoomUiState state5 = (LiveRoomUiState) value6;
                    List list4;
                    // A non-positive amount removes the packet from redPackets. A positive amount
                    // keeps the list as it is.
                    if (((WsRedPacketClaim) event2).amount <= 0) {
                        ArrayList kept = new ArrayList();
                        for (Object item : state5.redPackets) {
                            if (((RedPacketEntry) item).id != ((WsRedPacketClaim) event2).packetId) {
                                kept.add(item);
                            }
                        }
                        list4 = kept;
                    } else {
                        list4 = state5.redPackets;
                    }
                    ActiveRedPacket activeRedPacket = state5.activeRedPacket;
                    // The matching active packet always has amount subtracted from its balance,
                    // for example 500 - 120 = 380. An amount of 0 leaves the balance unchanged.
                    if (activeRedPacket != null && activeRedPacket.id == ((WsRedPacketClaim) event2).packetId) {
                        activeRedPacket = ActiveRedPacket.copy(activeRedPacket, activeRedPacket.balance - ((WsRedPacketClaim) event2).amount, null, 55);
                    }
                    if (vm.uiState.compareAndSet(value6, LiveRoomUiState.copy(state5, null, null, 0, null, false, false, null, null, null, null, null, null, 0L, list4, null, activeRedPacket, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147401727))) {
                        break;
                    }
                }
            } else if (event2 instanceof WsGuessEvent) {
                // The refresh is launched in the view model's scope and runs independently of the
                // chat line added below.
                BuildersKt.launch(ViewModelKt.getViewModelScope(vm), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new GuessRefreshTask(vm).invoke(c));
                long id3 = vm.localMessageId;
                vm.localMessageId = id3 - 1;
                currentTimeMillis4 = System.currentTimeMillis();
                String title = ((WsGuessEvent) event2).settled ? Translator.translate("room.guessSettled", null, null) : Translator.translate("room.guessCreated", null, null);
                String matchup = ((WsGuessEvent) event2).optionA + " vs " + ((WsGuessEvent) event2).optionB;
                String result = "";
                if (((WsGuessEvent) event2).settled) {
                    String outcome = ((WsGuessEvent) event2).result;
                    // A result of OPTION_A or OPTION_B is shown as that option's label. Any other
                    // result text is shown verbatim. Unsettled guesses show an empty result.
                    result = Intrinsics.areEqual(outcome, "OPTION_A") ? ((WsGuessEvent) event2).optionA : Intrinsics.areEqual(outcome, "OPTION_B") ? ((WsGuessEvent) event2).optionB : outcome;
                }
                vm.addMessage(new ChatMessage(id3, currentTimeMillis4, title, "", "", "GUESS", 0, false, 0L, 0L, 0, null, 0, matchup, result, ((WsGuessEvent) event2).settled, 8128), 0L);
            } else if (event2 instanceof WsUserEnter) {
                // Other users always get an enter line, and so does user id 0. The current user
                // gets one only above level 1.
                if (((WsUserEnter) event2).level > 1 || ((WsUserEnter) event2).userId == 0 || ((WsUserEnter) event2).userId != vm.userId) {
                    long id4 = vm.localMessageId;
                    vm.localMessageId = id4 - 1;
                    long currentTimeMillis3 = System.currentTimeMillis();
                    String userName = ((WsUserEnter) event2).userName;
                    int score = ((WsUserEnter) event2).score;
                    List badges = ((WsUserEnter) event2).badges;
                    int level = ((WsUserEnter) event2).level;
                    vm.addMessage(new ChatMessage(id4, currentTimeMillis3, userName, "", "", "USER_ENTER", score, false, 0L, 0L, 0, badges, level, null, null, false, 59264), 0L);
                    // The task is given the same local id as the line just appended.
                    BuildersKt.launch(ViewModelKt.getViewModelScope(vm), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new EnterMessageTask(vm, id4).invoke(c));
                }
            } else if (event2 instanceof WsMessageRemoved) {
                while (true) {
                    LiveRoomUiState value7 = vm.uiState.getValue();
                    LiveRoomUiState state7 = (LiveRoomUiState) value7;
                    // Every message with the removed id is dropped. An unknown id leaves the list
                    // content unchanged.
                    Iterable messages = state7.messages;
                    ArrayList arrayList = new ArrayList();
                    for (Object obj2 : messages) {
                        if (((ChatMessage) obj2).id != ((WsMessageRemoved) event2).messageId) {
                            arrayList.add(obj2);
                        }
                    }
                    if (vm.uiState.compareAndSet(value7, LiveRoomUiState.copy(state7, null, arrayList, 0, null, false, false, null, null, null, null, null, null, 0L, null, null, null, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147483645))) {
                        break;
                    }
                }
            } else if (event2 instanceof WsRoomRefresh) {
                BuildersKt.launch(ViewModelKt.getViewModelScope(vm), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new RoomRefreshTask(vm).invoke(c));
            } else {
                // Any other WsEvent subtype ends in an exception, so a new event type needs its
                // own branch here.
                if (!(event2 instanceof WsNoticeEvent)) {
                    throw new NoWhenBranchMatchedException();
                }
                // A non-zero notice id is shown only the first time shownNoticeIds.add accepts it.
                // Id 0 is never deduplicated.
                if (((WsNoticeEvent) event2).noticeId == 0 || vm.shownNoticeIds.add(((WsNoticeEvent) event2).noticeId)) {
                    String name2 = ((WsNoticeEvent) event2).content;
                    while (true) {
                        LiveRoomUiState value8 = vm.uiState.getValue();
                        LiveRoomUiState state9 = (LiveRoomUiState) value8;
                        Iterable messages2 = state9.messages;
                        ArrayList arrayList2 = new ArrayList();
                        for (Object obj3 : messages2) {
                            // At most one NOTICE stays in the list: earlier notices are removed
                            // before the new one is merged in.
                            if (!((ChatMessage) obj3).type.equals("NOTICE")) {
                                arrayList2.add(obj3);
                            }
                        }
                        // The local id is taken inside the retry loop, so each failed attempt uses
                        // up one more id.
                        long id5 = vm.localMessageId;
                        vm.localMessageId = id5 - 1;
                        long ts = System.currentTimeMillis();
                        if (vm.uiState.compareAndSet(value8, LiveRoomUiState.copy(state9, null, LiveRoomViewModel.mergeMessages(arrayList2, CollectionsKt.listOf(new ChatMessage(id5, ts, "\u516c\u544a", "", name2, "NOTICE", 0, false, 0L, 0L, 0, null, 0, null, null, false, 65472))), 0, null, false, false, null, null, null, null, null, null, 0L, null, null, null, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147483645))) {
                            break;
                        }
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}
