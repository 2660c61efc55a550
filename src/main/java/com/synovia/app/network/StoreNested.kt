/*
 * Store summary nested in an order; a missing name decodes as empty, other fields as null.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class StoreNested(
    val id: String? = null,
    val name: String = "",
    val type: String? = null,
    val phone: String? = null,
    val address: String? = null,
)
