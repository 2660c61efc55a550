/*
 * Serializable rating record where missing fields decode to empty ids, a score of 5, or a null
 * comment.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class B2bRatingResult(
    val id: String = "",
    val shipmentId: String = "",
    val score: Int = 5,
    val comment: String? = null,
)
