/*
 * Wrapper for a list of shipments; a missing items field decodes as empty.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class B2bShipmentList(val items: List<B2bShipment> = emptyList())
