/*
 * Holds one store order decoded with kotlinx.serialization, with money as whole Int amounts and
 * timestamps kept as unparsed strings.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Only id, code and status must appear in the JSON; any other missing key falls back to its
 * default, such as zero, null or an empty item list.
 */
@Serializable
data class StoreOrder(
    val id: String,
    val code: String,
    val status: String,
    val subtotalFc: Int = 0,
    val deliveryFeeFc: Int = 0,
    val totalFc: Int = 0,
    val distanceKm: Double = 0.0,
    val deliveryLat: Double? = null,
    val deliveryLon: Double? = null,
    val deliveryNote: String? = null,
    val acceptedAt: String? = null,
    val pickedUpAt: String? = null,
    val deliveredAt: String? = null,
    val createdAt: String? = null,
    val items: List<StoreOrderItem> = emptyList(),
    val store: StoreNested? = null,
    val passenger: StorePassenger? = null,
    val driver: StoreDriver? = null,
)
