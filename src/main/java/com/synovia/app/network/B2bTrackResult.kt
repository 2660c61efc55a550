package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any field,
 * filling in an empty string, "CREATED", null, false or 0.
 */
@Serializable
data class B2bTrackResult(
    val trackingNumber: String = "",
    val status: String = "CREATED",
    val createdAt: String = "",
    val pickedUpAt: String? = null,
    val deliveredAt: String? = null,
    val pickupLabel: String? = null,
    val deliveryLabel: String? = null,
    val deliveryContactName: String? = null,
    val hasProof: Boolean = false,
    val proofPhotoUrl: String? = null,
    val deliveryFeeFc: Int = 0
)
