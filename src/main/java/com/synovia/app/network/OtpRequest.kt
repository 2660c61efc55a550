/*
 * Serializable body with one required phone field; decoding fails if it is absent.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class OtpRequest(val phone: String)
