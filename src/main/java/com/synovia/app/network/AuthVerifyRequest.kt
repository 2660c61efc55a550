/*
 * Serializable holder pairing a phone string with a code string; both are required.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class AuthVerifyRequest(
    val phone: String,
    val code: String,
)
