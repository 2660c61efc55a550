/*
 * Serializable owner record; every field has a default, so JSON missing keys still decodes.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class OrganizationOwner(
    val id: String = "",
    val name: String = "",
    val phone: String? = null,
)
