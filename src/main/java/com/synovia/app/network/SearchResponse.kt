/*
 * Decodes driver IDs from a search reply; a missing field gives an empty list.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class SearchResponse(val driverIds: List<String> = emptyList())
