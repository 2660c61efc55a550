/*
 * Serializable pair of a ride request identifier and its FareQuote.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class RideRequestResponse(
    val requestId: String,
    val quote: FareQuote,
)
