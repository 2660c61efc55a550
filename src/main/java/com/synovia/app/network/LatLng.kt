/*
 * Serializable latitude and longitude point, used for fare quote paths.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Input may omit label, which then deserializes as null.
 */
@Serializable
data class LatLng(
    val lat: Double,
    val lon: Double,
    val label: String? = null,
)
