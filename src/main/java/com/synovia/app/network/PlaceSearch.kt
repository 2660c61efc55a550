/*
 * Serializable place result; id, name, lat and lon are required, and the other fields take their
 * defaults when absent.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class PlaceSearch(
    val id: String,
    val name: String,
    val commune: String? = null,
    val category: String = "LANDMARK",
    val lat: Double,
    val lon: Double,
    val distanceKm: Double? = null,
    val source: String = "POI",
)
