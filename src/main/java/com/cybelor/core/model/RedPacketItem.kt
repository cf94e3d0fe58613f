package com.cybelor.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 直播间红包
 */
@Serializable
data class RedPacketItem(
    val id: Long = 0,
    val total: Long = 0,
    val count: Int = 0,
    @SerialName("remaining_count") val remainingCount: Int = 0,
    @SerialName("created_at") val createdAt: String = ""
)
