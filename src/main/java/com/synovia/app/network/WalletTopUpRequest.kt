/*
 * Serializable data holder for an amount, provider, reference and optional agent id, which
 * defaults to null.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class WalletTopUpRequest(
    val amountFc: Int,
    val provider: String,
    val mmReference: String,
    val agentId: String? = null
)
