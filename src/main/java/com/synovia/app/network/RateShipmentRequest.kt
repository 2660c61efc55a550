package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Note d'une expédition + commentaire optionnel.
 */
@Serializable
data class RateShipmentRequest(
    val score: Int,
    val comment: String? = null,
)
