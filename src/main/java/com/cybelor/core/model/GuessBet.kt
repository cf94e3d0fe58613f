package com.cybelor.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 竞猜下注
 */
@Serializable
data class GuessBet(
    @SerialName("option_id") val optionId: Int = 0,
    val amount: Long = 0
)
