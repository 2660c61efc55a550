/*
 * Serializable wrapper holding only an optional user; its null default lets the input leave the
 * key out.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class PassengerNested(val user: UserDto? = null)
