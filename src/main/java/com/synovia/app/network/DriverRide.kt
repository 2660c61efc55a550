/*
 * Holds one ride's status, fare, distance, duration and passenger request; only id and status are
 * required, so other absent keys take defaults when decoded.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class DriverRide(
    val id: String,
    val status: String,
    val fareFc: Int = 0,
    val distanceKm: Double = 0.0,
    val durationMin: Int = 0,
    val createdAt: String? = null,
    val completionRequiresQr: Boolean? = null,
    val endedBy: String? = null,
    val request: RequestPassenger? = null
)
