package com.synovia.app.network

import kotlinx.serialization.Serializable

/** PATCH partiel — seuls les champs non-null sont envoyés. */
@Serializable
data class StoreProductPatch(
    val name: String? = null,
    val ingredients: String? = null,
    val photoUrl: String? = null,
    val basePriceFc: Int? = null,
    val promoPriceFc: Int? = null,
    val promoHours: Int? = null,
    val active: Boolean? = null,
)
