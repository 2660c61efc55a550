/*
 * Serializable driver profile with a required name, optional photo and motorcycle details, and
 * rating stats.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Every field but name has a default, so decoding accepts JSON that omits them.
 */
@Serializable
data class StoreDriver(
    val name: String,
    val photoUrl: String? = null,
    val motoPlate: String? = null,
    val motoBrand: String? = null,
    val motoColor: String? = null,
    val rating: ReviewStats = ReviewStats(),
)
