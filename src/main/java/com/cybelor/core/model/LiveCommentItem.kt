package com.cybelor.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 直播间弹幕项
 */
@Serializable
data class LiveCommentItem(
    val id: Long = 0,
    @SerialName("user_id") val userId: Long = 0,
    @SerialName("user_nickname") val userNickname: String = "",
    @SerialName("user_avatar") val userAvatar: String = "",
    @SerialName("user_level") val userLevel: Int = 0,
    val content: String = "",
    val type: String = "",
    @SerialName("is_streamer") val isStreamer: Boolean = false,
    @SerialName("sender_name") val senderName: String = "",
    @SerialName("created_at") val createdAt: String = ""
)
