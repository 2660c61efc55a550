/*
 * Serializable payload pairing an email address with a type string.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class EmailOtpRequest(
    val email: String,
    val type: String
)
