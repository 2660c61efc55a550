/*
 * Carries one promoted product together with its store as a serializable record.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Decoding fails if a field without a default is absent; other fields take their defaults.
 */
@Serializable
data class PromoProduct(
    val id: String,
    val name: String,
    val ingredients: String = "",
    val photoUrl: String? = null,
    val basePriceFc: Int,
    val priceFc: Int,
    val onPromo: Boolean = true,
    val promoUntil: String? = null,
    val storeId: String,
    val storeName: String,
    val storeType: String = "",
    val storePhotoUrl: String? = null
)
