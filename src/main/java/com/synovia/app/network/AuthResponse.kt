/*
 * Decoded auth result holding a token, user id, role and nested AuthProfile; citySlug defaults
 * when absent.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val token:    String,
    val userId:   String,
    val role:     String,
    val citySlug: String = "kinshasa",
    val profile:  AuthProfile
)
