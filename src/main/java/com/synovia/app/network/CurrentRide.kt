/*
 * Holds one ride's state for kotlinx.serialization: fare, distance, duration, nullable flags and
 * timestamp strings, an optional driver and a route of LatLng points.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so fields missing from the input decode as null, zero or an empty
 * path.
 */
@Serializable
data class CurrentRide(
  val id: String? = null,
  val status: String? = null,
  val fareFc: Int = 0,
  val distanceKm: Double = 0.0,
  val durationMin: Int = 0,
  val safetyConfirmed: Boolean? = null,
  val completionRequiresQr: Boolean? = null,
  val endedBy: String? = null,
  val matchedAt: String? = null,
  val driverArrivedAt: String? = null,
  val startedAt: String? = null,
  val completedAt: String? = null,
  val driver: CurrentRideDriver? = null,
  val path: List<LatLng> = emptyList(),
)
