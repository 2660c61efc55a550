/*
 * Request body carrying an emergency contact's name and phone.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class EmergencyContactRequest(
    val emergencyContactName: String,
    val emergencyContactPhone: String,
)
