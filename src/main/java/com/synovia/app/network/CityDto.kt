/*
 * Serializable city record pairing a slug with a name.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class CityDto(val slug: String, val name: String)
