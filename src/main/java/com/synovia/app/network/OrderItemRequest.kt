/*
 * Serializable body pairing one product identifier with the quantity to order.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class OrderItemRequest(
    val productId: String,
    val quantity: Int
)
