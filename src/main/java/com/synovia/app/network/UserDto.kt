/*
 * Serializable user record where only phone and name are required; absent other fields decode as
 * null.
 */
package com.synovia.app.network

@kotlinx.serialization.Serializable
data class UserDto(
    val id: String? = null,
    val phone: String,
    val name: String,
    val photoUrl: String? = null,
    val createdAt: String? = null
)
