/*
 * Serializable review body where score must be supplied and comment defaults to null.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class ReviewRequest(
    val score: Int,
    val comment: String? = null,
)
