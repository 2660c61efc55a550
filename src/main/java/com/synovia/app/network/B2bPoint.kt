/*
 * Serializable point with required lat and lon; label, contact and commune fields may be omitted
 * and then decode as null.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class B2bPoint(
    val lat: Double,
    val lon: Double,
    val label: String? = null,
    val contactPhone: String? = null,
    val contactName: String? = null,
    val communeSlug: String? = null,
)
