package com.cybelor.core.model

import kotlinx.serialization.Serializable

/**
 * 直播间弹幕响应
 */
@Serializable
data class LiveCommentsResponse(
    val list: List<LiveCommentItem> = emptyList()
)
