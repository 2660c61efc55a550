/*
 * Holds one ride request for a passenger, with an optional ride summary and details of a rider
 * booked for someone else.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * When decoded, id and status must be present; any other field left out takes its default.
 */
@Serializable
data class PassengerRideRequest(
    val id: String,
    val status: String,
    val createdAt: String? = null,
    val passengerForOther: Boolean = false,
    val otherPassengerName: String? = null,
    val ride: RideSummary? = null,
)
