/*
 * Carries email, code and new password; decoding requires all three fields.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordRequest(
    val email: String,
    val code: String,
    val newPassword: String
)
