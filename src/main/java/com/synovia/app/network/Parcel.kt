/*
 * Parcel details for kotlinx serialization, with every field optional.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Missing keys decode to null, so a null isFragile means unknown.
 */
@Serializable
data class Parcel(
    val type: String? = null,
    val description: String? = null,
    val isFragile: Boolean? = null
)
