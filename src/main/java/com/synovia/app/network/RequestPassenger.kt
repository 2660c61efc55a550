/*
 * Wraps an optional passenger; the null default lets decoded input omit that field.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class RequestPassenger(
    val passenger: PassengerNested? = null
)
