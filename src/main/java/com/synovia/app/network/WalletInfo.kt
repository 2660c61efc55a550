package com.synovia.app.network

import kotlinx.serialization.Serializable

// ── Portefeuille ──
@Serializable
data class WalletInfo(
    val balanceFc: Int = 0,
    val totalTopUpFc: Int = 0,
    val totalWithdrawnFc: Int = 0,
    val currency: String = "FC",
)
