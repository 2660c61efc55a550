/*
 * Serializable request body holding a list of store hours; a missing list decodes as empty.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class StoreHoursRequest(
    val hours: List<StoreHour> = emptyList()
)
