/*
 * Holds one shipment record that kotlinx.serialization decodes from or encodes to JSON, and every
 * field has a default so partial payloads still decode.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Absent keys take these defaults: status becomes CREATED, payment PREPAID, vehicle MOTORCYCLE,
 * the Int amounts zero, and the optional timestamps, labels, contacts and courier stay null.
 */
@Serializable
data class B2bShipment(
    val id: String = "",
    val trackingNumber: String = "",
    val status: String = "CREATED",
    val createdAt: String = "",
    val updatedAt: String = "",
    val pickedUpAt: String? = null,
    val deliveredAt: String? = null,
    val pickupLabel: String? = null,
    val deliveryLabel: String? = null,
    val deliveryContactName: String? = null,
    val deliveryContactPhone: String? = null,
    val parcelType: String? = null,
    val parcelDescription: String? = null,
    val isFragile: Boolean = false,
    val deliveryFeeFc: Int = 0,
    val commissionFc: Int = 0,
    val courierEarningFc: Int = 0,
    val paymentMethod: String = "PREPAID",
    val vehicleType: String = "MOTORCYCLE",
    val courierId: String? = null
)
