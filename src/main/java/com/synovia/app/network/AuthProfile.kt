/*
 * Serializable flags for which passenger, driver and store profiles exist; absent fields decode as
 * false or null.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class AuthProfile(
    val hasPassengerProfile: Boolean = false,
    val hasDriverProfile:    Boolean = false,
    val driverStatus:        String? = null,
    val hasStoreProfile:     Boolean = false,
    val storeType:           String? = null
)
