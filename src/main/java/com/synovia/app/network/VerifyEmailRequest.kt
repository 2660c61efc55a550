/*
 * Serializable group of email, code and type strings, all three required when decoding.
 */
package com.synovia.app.network

@kotlinx.serialization.Serializable
data class VerifyEmailRequest(val email: String, val code: String, val type: String)
