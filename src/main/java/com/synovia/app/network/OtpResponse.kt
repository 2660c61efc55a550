/*
 * Serializable reply: ok is required, while devOnly falls back to null when missing.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class OtpResponse(val ok: Boolean, val devOnly: String? = null)
