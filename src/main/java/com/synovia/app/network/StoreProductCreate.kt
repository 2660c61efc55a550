package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Request body for creating a store product; ingredients and promo fields may be omitted.
 */
@Serializable
data class StoreProductCreate(
    val name: String,
    val ingredients: String = "",
    val photoUrl: String? = null,
    val basePriceFc: Int,
    /** Optionnel : pour créer directement un produit EN PROMO. */
    val promoPriceFc: Int? = null,
    val promoHours: Int? = null,
)
