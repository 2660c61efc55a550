/*
 * Serializable ride request between two LatLng points, where the pickup and other-passenger fields
 * may be omitted.
 */
package com.synovia.app.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * forOther serializes under the name passengerForOther.
 */
@Serializable
data class RideRequest(
    val city: String,
    val from: LatLng,
    val to: LatLng,
    val pickupLabel: String? = null,
    @SerialName("passengerForOther") val forOther: Boolean = false,
    val otherPassengerName: String? = null,
)
