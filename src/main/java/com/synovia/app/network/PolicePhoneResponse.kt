/*
 * Serializable response holding one optional phone, which decodes to null when absent.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class PolicePhoneResponse(val phone: String? = null)
