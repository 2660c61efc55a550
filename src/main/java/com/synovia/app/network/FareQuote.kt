package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Los campos con default son opcionales al deserializar; si faltan en la
 * entrada toman su valor por defecto.
 */
@Serializable
data class FareQuote(
    val distanceKm: Double,
    val durationMin: Int,
    val fareFc: Int,
    val zoneMinFc: Int = 0,
    val appliedMinFc: Int = 0,
    val overMaxDistance: Boolean = false,
    val currency: String? = null,
    val path: List<LatLng> = emptyList(),
)
