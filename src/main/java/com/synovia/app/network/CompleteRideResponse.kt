/*
 * Holds the decoded reply to completing a ride as a serializable value.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to false, null or zero through these defaults.
 */
@Serializable
data class CompleteRideResponse(
    val completed: Boolean = false,
    val qrCode: String? = null,
    val expiresInSec: Int = 0,
    val endedBy: String? = null,
)
