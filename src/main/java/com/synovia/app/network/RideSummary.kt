/*
 * Serializable ride record; absent fare and distance decode as zero, and absent createdAt as null.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class RideSummary(
    val id: String,
    val status: String,
    val fareFc: Int = 0,
    val distanceKm: Double = 0.0,
    val createdAt: String? = null,
)
