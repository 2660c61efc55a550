/*
 * Shape of the error payload; both fields default to null, so either may be absent.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorBody(val error: String? = null, val message: String? = null)
