/*
 * Serializable record of a passenger's own profile, covering ids, violation and restriction state,
 * an optional linked user, emergency contact and token balance.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Under default Json settings, user must appear in the input, though it may be null, while fields
 * with defaults may be left out.
 */
@Serializable
data class PassengerMe(
    val id: String,
    val userId: String,
    val violationCount: Int,
    val restrictionLevel: Int,
    val isRestricted: Boolean,
    val restriction: RestrictionInfo? = null,
    val user: UserDto?,
    val emergencyContactName: String? = null,
    val emergencyContactPhone: String? = null,
    val tokenBalance: Int = 0
)
