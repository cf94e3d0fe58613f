package com.cybelor.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 登录用户
 */
@Serializable
data class User(
    val id: Long = 0,
    val name: String = "",
    val account: String = "",
    val avatar: String = "",
    val level: Int = 0,
    @SerialName("is_guest") val isGuest: Boolean = false,
    val wallet: WalletInfo? = null
)
