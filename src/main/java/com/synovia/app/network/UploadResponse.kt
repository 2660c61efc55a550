/*
 * Serializable holder for a single url string, mapped through kotlinx.serialization.
 */
package com.synovia.app.network

@kotlinx.serialization.Serializable
data class UploadResponse(val url: String)
