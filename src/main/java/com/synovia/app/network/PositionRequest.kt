/*
 * Holds a lat/lon pair of doubles that kotlinx.serialization can encode and decode.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class PositionRequest(val lat: Double, val lon: Double)
