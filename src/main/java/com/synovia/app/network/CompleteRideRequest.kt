package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Fin de course : le passager renvoie le code QR scanné ; le wewa envoie sa position (mode GPS) ou
 * rien (mode QR, la réponse porte alors le code à présenter).
 */
@Serializable
data class CompleteRideRequest(
    val code: String? = null,
    val wewaLat: Double? = null,
    val wewaLng: Double? = null,
)
