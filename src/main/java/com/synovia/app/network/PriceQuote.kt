package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Décomposition du tarif. Chaque champ absent vaut 0.
 */
@Serializable
data class PriceQuote(
    val distanceKm: Double = 0.0,
    val basePriceFc: Int = 0,
    val perKmFc: Double = 0.0,
    val deliveryFeeFc: Int = 0,
    val commissionFc: Int = 0,
    val courierEarningFc: Int = 0,
)
