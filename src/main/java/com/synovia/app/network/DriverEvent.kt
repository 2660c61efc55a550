/*
 * Serializable event that carries only one signal string.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class DriverEvent(val signal: String)
