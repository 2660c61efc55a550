/*
 * Serializable response with one required ok flag, so decoding fails when the flag is missing.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class VerifyEmailResponse(val ok: Boolean)
