/*
 * Holds a named geographic point as latitude and longitude, serializable with
 * kotlinx.serialization.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class ReferencePoint(
    val lat: Double,
    val lon: Double,
    val name: String
)
