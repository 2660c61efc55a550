package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Demande de devis : ville, coordonnées de départ et d'arrivée,
 * et point de référence optionnel.
 */
@Serializable
data class QuoteRequest(
    val city: String,
    val from: LatLng,
    val to: LatLng,
    val referencePoint: ReferencePoint? = null,
)
