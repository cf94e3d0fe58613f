package com.cybelor.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * 抽奖列表
 */
@Serializable
data class ListLotteriesResponse(
    @JsonNames("data") val lotteries: List<LotteryInfo> = emptyList()
)
