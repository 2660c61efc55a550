/*
 * Serializable pricing with optional base price and per-kilometre rate, each null when absent.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class DevisFrom(
    val basePriceFc: Int? = null,
    val perKmFc: Double? = null,
)
