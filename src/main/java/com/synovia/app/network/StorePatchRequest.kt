package com.synovia.app.network

import kotlinx.serialization.Serializable

/** PATCH partiel de la boutique : seuls les champs non-null sont envoyés. */
@Serializable
data class StorePatchRequest(
    val isOpen: Boolean? = null,
    val location: String? = null,
    val address: String? = null,
    val profilePhotoUrl: String? = null,
    val coverPhotoUrl: String? = null,
)
