package com.cybelor.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 直播间竞猜
 */
@Serializable
data class GuessInfo(
    val id: Long = 0,
    @SerialName("option_a") val optionA: String = "",
    @SerialName("option_b") val optionB: String = "",
    val settled: Boolean = false,
    val result: String = ""
)
