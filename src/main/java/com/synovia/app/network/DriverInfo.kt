/*
 * Serializable driver record in which only name is required.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Omitted fields decode to null, or to false for isVerified.
 */
@Serializable
data class DriverInfo(
    val name: String,
    val photoUrl: String? = null,
    val motoPlate: String? = null,
    val motoBrand: String? = null,
    val motoColor: String? = null,
    val isVerified: Boolean = false,
)
