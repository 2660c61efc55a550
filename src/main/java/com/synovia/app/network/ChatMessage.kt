/*
 * Serializable ride chat message; sentAt and senderName default to null when absent.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class ChatMessage(
    val rideId: String,
    val senderId: String,
    val content: String,
    val sentAt: String? = null,
    val senderName: String? = null,
)
