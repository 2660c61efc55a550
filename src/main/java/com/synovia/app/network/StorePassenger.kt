/*
 * Customer of a store order; the phone may be absent.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class StorePassenger(val name: String = "", val phone: String? = null)
