package com.cybelor.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 直播间
 */
@Serializable
data class Live(
    val title: String = "",
    @SerialName("pull_url_m3u8") val pullUrlM3u8: String = "",
    @SerialName("overseas_pull_url_m3u8") val overseasPullUrlM3u8: String = "",
    val notice: String = ""
)
