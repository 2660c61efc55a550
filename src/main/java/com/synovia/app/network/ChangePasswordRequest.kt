/*
 * Serializable payload pairing the current password with its replacement.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordRequest(
    val oldPassword: String,
    val newPassword: String,
)
