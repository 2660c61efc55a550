/*
 * Serializable restriction state in which every field has a default, so absent keys decode as
 * zero, empty and unrestricted.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class RestrictionInfo(
    val violationCount: Int = 0,
    val restrictionLevel: Int = 0,
    val label: String = "",
    val blockedFeatures: List<String> = emptyList(),
    val isRestricted: Boolean = false,
)
