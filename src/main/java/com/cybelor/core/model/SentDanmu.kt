package com.cybelor.core.model

import kotlinx.serialization.Serializable

/**
 * 已发送的弹幕
 */
@Serializable
data class SentDanmu(
    val id: Long = 0,
    val time: Long = 0
)
