/*
 * Serializable driver document record; a missing createdAt field decodes to null.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class DriverDocumentDto(
    val type: String,
    val fileUrl: String,
    val status: String,
    val createdAt: String? = null
)
