/*
 * Request body for placing an order: store, items, delivery coordinates and an optional note.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * deliveryNote has a null default, so input without it still decodes.
 */
@Serializable
data class PlaceOrderRequest(
    val storeId: String,
    val items: List<OrderItemRequest>,
    val deliveryLat: Double,
    val deliveryLon: Double,
    val deliveryNote: String? = null
)
