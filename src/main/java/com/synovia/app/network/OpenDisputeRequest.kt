/*
 * Serializable dispute-opening body; evidence and comment are optional, defaulting to an empty
 * list and null.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class OpenDisputeRequest(
    val reason: String,
    val evidence: List<String> = emptyList(),
    val comment: String? = null
)
