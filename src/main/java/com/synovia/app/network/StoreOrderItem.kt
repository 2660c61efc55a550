/*
 * One line of a store order; missing fields decode as null, empty or zero.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class StoreOrderItem(
    val productId: String? = null,
    val name: String = "",
    val quantity: Int = 0,
    val unitPriceFc: Int = 0,
)
