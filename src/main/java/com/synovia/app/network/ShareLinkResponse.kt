/*
 * Decodes shareRide's reply; expiresAt defaults to null when the key is absent.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class ShareLinkResponse(val token: String, val url: String, val expiresAt: String? = null)
