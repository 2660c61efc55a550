/*
 * Holds one store record for kotlinx.serialization, with contact details, location, opening hours,
 * rating and products.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Only id, type and name must be present when decoding; any other missing field takes its default,
 * so an absent isOpen reads as true and absent lists as empty.
 */
@Serializable
data class StoreDto(
    val id: String,
    val type: String,
    val name: String,
    val phone: String? = null,
    val address: String? = null,
    val email: String? = null,
    val citySlug: String = "",
    val commune: String? = null,
    val profilePhotoUrl: String? = null,
    val coverPhotoUrl: String? = null,
    val isOpen: Boolean = true,
    val openingHoursEnabled: Boolean = false,
    val hours: List<StoreHour> = emptyList(),
    val lat: Double? = null,
    val lon: Double? = null,
    val rating: ReviewStats = ReviewStats(),
    val createdAt: String? = null,
    val products: List<StoreProduct> = emptyList(),
)
