/*
 * Serializable wallet operation result whose defaults let absent keys decode as null or zero.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class WalletOpResult(
    val id: String? = null,
    val status: String? = null,
    val amountFc: Int = 0,
)
