package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Producto de la tienda tal y como lo sirve el backend (camelCase).
 * Incluye el precio base ([basePriceFc]) y el precio vigente ([priceFc]).
 *
 * [photoUrl] es la portada.
 */
@Serializable
data class StoreProduct(
    val id: String,
    val name: String,
    val ingredients: String = "",
    val photoUrl: String? = null,
    val active: Boolean = true,
    val basePriceFc: Int,
    val priceFc: Int,
    val onPromo: Boolean = false,
    val promoUntil: String? = null
)
