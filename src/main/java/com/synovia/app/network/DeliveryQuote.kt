/*
 * Serializable delivery quote pairing distance in kilometres with a whole-number fee, currency
 * defaulting to "FC".
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class DeliveryQuote(
    val distanceKm: Double,
    val feeFc: Int,
    val currency: String = "FC",
)
