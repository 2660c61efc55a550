package com.synovia.app.network

import kotlinx.serialization.Serializable

/** Position d'un Wewa. */
@Serializable
data class WewaPosition(
    val driverId: String,
    val lat: Double,
    val lon: Double,
    val at: Long = 0,
)
