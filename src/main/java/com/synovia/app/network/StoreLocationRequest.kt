/*
 * Serializable request body with two required Double fields, lat and lon, neither having a
 * default.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class StoreLocationRequest(
    val lat: Double,
    val lon: Double
)
