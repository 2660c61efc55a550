/*
 * Holds one mobile money agent's id, name, phone and provider as a kotlinx-serializable data
 * class.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class MobileMoneyAgent(
    val id: String,
    val name: String,
    val phone: String,
    val provider: String
)
