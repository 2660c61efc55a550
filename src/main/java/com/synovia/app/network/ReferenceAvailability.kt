package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Disponibilité d'un point de référence.
 */
@Serializable
data class ReferenceAvailability(
    val available: Boolean = false,
)
