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
import com.cybelor.core.data.ws.WsUserLeft;

import java.util.ArrayList;
import java.util.List;

import locale.Translator;

/**
 * Room event reduction: maps WebSocket events to UI state updates.
 */
public final class RoomEventReducer extends t4.i_2 implements B4.e_2 {
    public Object event;
    public final LiveRoomViewModel viewModel;

    public RoomEventReducer(LiveRoomViewModel viewModel, r4.c_2 completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final r4.c_2 a(Object obj, r4.c_2 completion) {
        RoomEventReducer roomEventReducer = new RoomEventReducer(this.viewModel, completion);
        roomEventReducer.event = obj;
        return roomEventReducer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RoomEventReducer roomEventReducer = (RoomEventReducer) a((WsEvent) obj, (r4.c_2) obj2);
        n4.A_2 unit = n4.A_2.a;
        roomEventReducer.m(unit);
        return unit;
    }

    /**
     * Applies one gateway event to the view model. Every branch that edits uiState re-reads the
     * state and retries until i accepts the copy, so a concurrent update is built upon rather than
     * overwritten.
     */
    @Override
    public final Object m(Object obj) {
        long currentTimeMillis;
        n4.a_2.e(obj);
        WsEvent event2 = (WsEvent) this.event;
        LiveRoomViewModel vm = this.viewModel;
        if (event2 instanceof WsChatMessage) {
            WsChatMessage chat = (WsChatMessage) event2;
            long targetId = chat.toUserId;
            // Chat is kept only when it is unaddressed (toUserId 0) or addressed to the current
            // user. lastSyncTime holds that user's id, set by UserUpdateReducer, and is 0 when
            // there is no user.
            if (targetId == 0 || targetId == vm.lastSyncTime) {
                String type = chat.msgType;
                if (type.equals("SYSTEM_MESSAGE") || type.equals("SYSTEM")) {
                    String text = chat.content;
                    long j = chat.id;
                    if (j <= 0) {
                        // Messages without a server id get a decreasing local id
                        j = vm.nextLocalId;
                        vm.nextLocalId = j - 1;
                    }
                    long currentTimeMillis2 = System.currentTimeMillis();
                    vm.appendMessage(new ChatMessage(j, currentTimeMillis2, "\u7cfb\u7edf", "", text, "SYSTEM", 0, false, 0L, 0L, 0, null, 0, null, null, false, 65472), chat.id);
                } else {
                    // Caches the sender's name by user id when it passes the b0 check and the id
                    // is positive. Later messages from the same sender whose name fails that check
                    // are labelled from this cache, or with an empty name if nothing is cached.
                    if (!K4.n_2.b0(chat.userName) && chat.userId > 0) {
                        vm.pendingRequests.put(chat.userId, chat.userName);
                    }
                    String name = chat.userName;
                    if (K4.n_2.b0(name)) {
                        String cached = (String) vm.pendingRequests.get(chat.userId);
                        name = cached != null ? cached : "";
                    }
                    // An id found in seenIds suppresses the live notice once. remove consumes the
                    // entry, so a second message with the same id notifies again. Ids of 0 or
                    // below are never looked up.
                    if (chat.id <= 0 || !vm.seenIds.remove(chat.id)) {
                        vm.eventChannel.q(new IncomingChat(K4.n_2.b0(name) ? chat.content : com.umeng.commonsdk.a_2.i(name, ": ", chat.content), chat.highlighted));
                    }
                    long j2 = chat.id;
                    if (j2 <= 0) {
                        j2 = vm.nextLocalId;
                        vm.nextLocalId = j2 - 1;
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
                    vm.appendMessage(new ChatMessage(j2, currentTimeMillis, name, chat.avatar, text2, "TEXT", chat.score, chat.highlighted, 0L, 0L, 0, null, 0, null, null, false, 65280), chat.id);
                }
            }
        } else {
            long currentTimeMillis4;
            Object value;
            LiveRoomUiState state;
            if (event2 instanceof WsGiftEvent) {
                // A gift both emits an effect on signalBus and adds a GIFT line to the chat. The
                // line always gets a fresh local id and passes 0 instead of a server id.
                vm.signalBus.q(new GiftEffect(((WsGiftEvent) event2).userName, ((WsGiftEvent) event2).avatar, ((WsGiftEvent) event2).giftName, ((WsGiftEvent) event2).giftImage, ((WsGiftEvent) event2).count, ((WsGiftEvent) event2).giftEffect));
                long id = vm.nextLocalId;
                vm.nextLocalId = id - 1;
                currentTimeMillis4 = System.currentTimeMillis();
                vm.appendMessage(new ChatMessage(id, currentTimeMillis4, ((WsGiftEvent) event2).userName, ((WsGiftEvent) event2).avatar, com.umeng.commonsdk.a_2.h(((WsGiftEvent) event2).giftName, ((WsGiftEvent) event2).count > 1 ? com.umeng.commonsdk.a_2.g(((WsGiftEvent) event2).count, " \u00d7") : ""), "GIFT", 0, false, 0L, 0L, 0, null, 0, null, null, false, 65472), 0L);
            } else if (event2 instanceof WsOnlineCount) {
                Q4.Z_2 uiStateFlow = vm.uiState;
                // Only the online count changes. Every other field comes from the state read in
                // the same attempt.
                do {
                    value = uiStateFlow.getValue();
                    state = (LiveRoomUiState) value;
                } while (!uiStateFlow.i(value, LiveRoomUiState.copy(state, null, null, ((WsOnlineCount) event2).count, null, false, false, null, null, null, null, null, null, 0L, null, null, null, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147483643)));
            } else if (event2 instanceof WsRedPacketEvent) {
                long id2 = vm.nextLocalId;
                vm.nextLocalId = id2 - 1;
                currentTimeMillis4 = System.currentTimeMillis();
                String b = ((WsRedPacketEvent) event2).senderName;
                // An empty sender name is replaced by the translated room.sentRedPacketBy text.
                if (b.length() == 0) {
                    b = Translator.translate("room.sentRedPacketBy", null, null, 6);
                }
                vm.appendMessage(new ChatMessage(id2, currentTimeMillis4, b, "", "", "RED_PACKET", 0, false, ((WsRedPacketEvent) event2).id, ((WsRedPacketEvent) event2).amount, ((WsRedPacketEvent) event2).count, null, 0, null, null, false, 63680), 0L);
                Q4.Z_2 uiStateFlow4 = vm.uiState;
                while (true) {
                    Object value4 = uiStateFlow4.getValue();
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
                        list2 = o4.m_2.g0(state3.redPackets, new RedPacketEntry(j3, currentTimeMillis));
                    }
                    if (uiStateFlow4.i(value4, LiveRoomUiState.copy(state3, null, null, 0, null, false, false, null, null, null, null, null, null, 0L, list2, null, null, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147467263))) {
                        break;
                    }
                }
            } else if (event2 instanceof WsUserLeft) {
                while (true) {
                    Object value6 = vm.uiState.getValue();
                    LiveRoomUiState state5 = (LiveRoomUiState) value6;
                    List list4;
                    // A non-positive amount removes the packet from redPackets. A positive amount
                    // keeps the list as it is.
                    if (((WsUserLeft) event2).amount <= 0) {
                        ArrayList kept = new ArrayList();
                        for (Object item : state5.redPackets) {
                            if (((RedPacketEntry) item).id != ((WsUserLeft) event2).packetId) {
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
                    if (activeRedPacket != null && activeRedPacket.id == ((WsUserLeft) event2).packetId) {
                        activeRedPacket = ActiveRedPacket.copy(activeRedPacket, activeRedPacket.balance - ((WsUserLeft) event2).amount, null, 55);
                    }
                    if (vm.uiState.i(value6, LiveRoomUiState.copy(state5, null, null, 0, null, false, false, null, null, null, null, null, null, 0L, list4, null, activeRedPacket, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147401727))) {
                        break;
                    }
                }
            } else if (event2 instanceof WsGuessEvent) {
                // The refresh is launched in the view model's scope and runs independently of the
                // chat line added below.
                N4.z_2.t(androidx.lifecycle.T_2.i(vm), null, null, new GuessRefreshTask(vm, null), 3);
                long id3 = vm.nextLocalId;
                vm.nextLocalId = id3 - 1;
                currentTimeMillis4 = System.currentTimeMillis();
                String title = ((WsGuessEvent) event2).settled ? Translator.translate("room.guessSettled", null, null, 6) : Translator.translate("room.guessCreated", null, null, 6);
                String matchup = com.umeng.commonsdk.a_2.i(((WsGuessEvent) event2).optionA, " vs ", ((WsGuessEvent) event2).optionB);
                String result = "";
                if (((WsGuessEvent) event2).settled) {
                    String outcome = ((WsGuessEvent) event2).result;
                    // A result of OPTION_A or OPTION_B is shown as that option's label. Any other
                    // result text is shown verbatim. Unsettled guesses show an empty result.
                    result = C4.l_2.a(outcome, "OPTION_A") ? ((WsGuessEvent) event2).optionA : C4.l_2.a(outcome, "OPTION_B") ? ((WsGuessEvent) event2).optionB : outcome;
                }
                vm.appendMessage(new ChatMessage(id3, currentTimeMillis4, title, "", "", "GUESS", 0, false, 0L, 0L, 0, null, 0, matchup, result, ((WsGuessEvent) event2).settled, 8128), 0L);
            } else if (event2 instanceof WsUserEnter) {
                // Other users always get an enter line, and so does user id 0. The current user
                // gets one only above level 1.
                if (((WsUserEnter) event2).level > 1 || ((WsUserEnter) event2).userId == 0 || ((WsUserEnter) event2).userId != vm.lastSyncTime) {
                    long id4 = vm.nextLocalId;
                    vm.nextLocalId = id4 - 1;
                    long currentTimeMillis3 = System.currentTimeMillis();
                    String userName = ((WsUserEnter) event2).userName;
                    int score = ((WsUserEnter) event2).score;
                    List badges = ((WsUserEnter) event2).badges;
                    int level = ((WsUserEnter) event2).level;
                    vm.appendMessage(new ChatMessage(id4, currentTimeMillis3, userName, "", "", "USER_ENTER", score, false, 0L, 0L, 0, badges, level, null, null, false, 59264), 0L);
                    // The task is given the same local id as the line just appended.
                    N4.z_2.t(androidx.lifecycle.T_2.i(vm), null, null, new EnterMessageTask(vm, id4, null), 3);
                }
            } else if (event2 instanceof WsMessageRemoved) {
                while (true) {
                    Object value7 = vm.uiState.getValue();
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
                    if (vm.uiState.i(value7, LiveRoomUiState.copy(state7, null, arrayList, 0, null, false, false, null, null, null, null, null, null, 0L, null, null, null, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147483645))) {
                        break;
                    }
                }
            } else if (event2 instanceof WsRoomRefresh) {
                N4.z_2.t(androidx.lifecycle.T_2.i(vm), null, null, new RoomRefreshTask(vm, null), 3);
            } else {
                // Any other WsEvent subtype ends in an exception, so a new event type needs its
                // own branch here.
                if (!(event2 instanceof WsNoticeEvent)) {
                    throw new N0.e_2();
                }
                // A non-zero notice id is shown only the first time blockedUsers.add accepts it.
                // Id 0 is never deduplicated.
                if (((WsNoticeEvent) event2).noticeId == 0 || vm.blockedUsers.add(((WsNoticeEvent) event2).noticeId)) {
                    String name2 = ((WsNoticeEvent) event2).content;
                    while (true) {
                        Object value8 = vm.uiState.getValue();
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
                        long id5 = vm.nextLocalId;
                        vm.nextLocalId = id5 - 1;
                        long ts = System.currentTimeMillis();
                        if (vm.uiState.i(value8, LiveRoomUiState.copy(state9, null, LiveRoomViewModel.mergeMessages(arrayList2, h1.e_2.r(new ChatMessage(id5, ts, "\u516c\u544a", "", name2, "NOTICE", 0, false, 0L, 0L, 0, null, 0, null, null, false, 65472))), 0, null, false, false, null, null, null, null, null, null, 0L, null, null, null, null, false, null, null, null, null, null, null, 0, null, null, 0, null, false, 2147483645))) {
                            break;
                        }
                    }
                }
            }
        }
        return n4.A_2.a;
    }
}
