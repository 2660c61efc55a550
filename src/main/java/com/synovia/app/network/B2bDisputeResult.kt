/*
 * Serializable result in which missing keys decode to defaults: empty id and reason, and status
 * OPEN.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class B2bDisputeResult(
    val id:     String = "",
    val status: String = "OPEN",
    val reason: String = "",
)
