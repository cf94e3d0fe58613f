package com.cybelor.core.model

import kotlinx.serialization.Serializable

/**
 * 抽奖
 */
@Serializable
data class LotteryInfo(
    val id: Long = 0,
    val title: String = ""
)
