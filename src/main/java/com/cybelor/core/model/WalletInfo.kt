package com.cybelor.core.model

import kotlinx.serialization.Serializable

/**
 * 钱包
 */
@Serializable
data class WalletInfo(
    val score: Long = 0
)
