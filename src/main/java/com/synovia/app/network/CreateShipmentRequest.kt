/*
 * Carries the serializable data for creating a shipment: pickup and delivery points are required,
 * and every other field defaults to null.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * The plugin-generated serializer lets callers leave any defaulted field out when building the
 * request.
 */
@Serializable
data class CreateShipmentRequest(
    val pickup: B2bPoint,
    val delivery: B2bPoint,
    val parcel: Parcel? = null,
    val deliveryFeeFc: Int? = null,
    val paymentMethod: String? = null,
    val isSandbox: Boolean? = null,
    val idempotencyKey: String? = null,
    val useDevisFrom: DevisFrom? = null,
    val citySlug: String? = null,
)
