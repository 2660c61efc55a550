/*
 * Models the current-ride reply as serializable data; every field has a default, so JSON with
 * missing keys still decodes.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Absent values decode as null, except passengerForOther, which becomes false.
 */
@Serializable
data class CurrentRideResponse(
    val id: String? = null,
    val status: String? = null,
    val pickupName: String? = null,
    val otherPassengerName: String? = null,
    val passengerForOther: Boolean = false,
    val departureLat: Double? = null,
    val departureLon: Double? = null,
    val arrivalLat: Double? = null,
    val arrivalLon: Double? = null,
    val ride: CurrentRide? = null
)
