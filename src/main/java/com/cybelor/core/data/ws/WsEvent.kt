/*
 * The events that arrive as text frames on the room's socket, as serializable classes under one
 * sealed parent. A polymorphic decode picks the subclass whose SerialName matches the frame's type
 * field. Every property has a default, so a frame may leave out any field and still decode; the
 * tests send chat frames with only two or three fields. SerialName maps the wire's snake_case keys
 * to camelCase properties, and JvmField lets Java read each one as a plain field.
 */
package com.cybelor.core.data.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One event of the room's socket; the "type" field of each text frame names the kind. */
@Serializable
sealed class WsEvent

/**
 * A chat line. msgType falls back to TEXT, and the tests also send SYSTEM. A frame without
 * to_user_id leaves toUserId at 0, while the tests expect a line with to_user_id 99 to stay hidden
 * from the signed-in user 7.
 */
@Serializable
@SerialName("chat")
class WsChatMessage(
    @JvmField val id: Long = 0,
    @JvmField @SerialName("user_id") val userId: Long = 0,
    @JvmField @SerialName("to_user_id") val toUserId: Long = 0,
    @JvmField @SerialName("user_name") val userName: String = "",
    @JvmField val avatar: String = "",
    @JvmField val content: String = "",
    @JvmField @SerialName("msg_type") val msgType: String = "TEXT",
    @JvmField val highlighted: Boolean = false,
    @JvmField val timestamp: Long = 0,
    @JvmField val score: Int = 0,
) : WsEvent()

/**
 * A gift. count defaults to 1, so a frame without it shows as ×1 in the banner that the tests
 * read.
 */
@Serializable
@SerialName("gift")
class WsGiftEvent(
    @JvmField @SerialName("user_name") val userName: String = "",
    @JvmField val avatar: String = "",
    @JvmField @SerialName("gift_name") val giftName: String = "",
    @JvmField @SerialName("gift_image") val giftImage: String = "",
    @JvmField val count: Int = 1,
    @JvmField @SerialName("gift_effect") val giftEffect: String = "",
) : WsEvent()

@Serializable
@SerialName("online_count")
class WsOnlineCount(@JvmField val count: Int = 0) : WsEvent()

@Serializable
@SerialName("red_packet")
class WsRedPacketEvent(
    @JvmField val id: Long = 0,
    @JvmField @SerialName("sender_name") val senderName: String = "",
    @JvmField val amount: Long = 0,
    @JvmField val count: Int = 0,
) : WsEvent()

/** A red packet claim: [amount] taken from packet [packetId]; 0 or less when it ran out. */
@Serializable
@SerialName("red_packet_claim")
class WsRedPacketClaim(
    @JvmField @SerialName("packet_id") val packetId: Long = 0,
    @JvmField val amount: Long = 0,
) : WsEvent()

/**
 * Its fields match GuessInfo's, so a settled guess from the socket carries the same id, options
 * and result that the guesses fetch returns.
 */
@Serializable
@SerialName("guess")
class WsGuessEvent(
    @JvmField val id: Long = 0,
    @JvmField @SerialName("option_a") val optionA: String = "",
    @JvmField @SerialName("option_b") val optionB: String = "",
    @JvmField val settled: Boolean = false,
    @JvmField val result: String = "",
) : WsEvent()

@Serializable
@SerialName("user_enter")
class WsUserEnter(
    @JvmField @SerialName("user_id") val userId: Long = 0,
    @JvmField @SerialName("user_name") val userName: String = "",
    @JvmField val level: Int = 0,
    @JvmField val score: Int = 0,
    @JvmField val badges: List<String> = emptyList(),
) : WsEvent()

/**
 * Names the chat line to drop by its id.
 */
@Serializable
@SerialName("message_removed")
class WsMessageRemoved(@JvmField @SerialName("message_id") val messageId: Long = 0) : WsEvent()

/**
 * Has no fields; the frame's type alone asks the room to load the live again.
 */
@Serializable
@SerialName("room_refresh")
class WsRoomRefresh : WsEvent()

/**
 * noticeId tells notices apart, and the tests expect a repeated id to give only one notice line.
 */
@Serializable
@SerialName("notice")
class WsNoticeEvent(
    @JvmField @SerialName("notice_id") val noticeId: Long = 0,
    @JvmField val content: String = "",
) : WsEvent()
