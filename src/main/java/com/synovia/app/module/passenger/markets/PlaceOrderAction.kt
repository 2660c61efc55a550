package com.synovia.app.module.passenger.markets

import androidx.compose.runtime.MutableState

import com.synovia.app.network.OrderItemRequest
import com.synovia.app.network.PlaceOrderRequest
import com.synovia.app.network.SikaApi
import com.synovia.app.network.toUserMessage

// placeOrderAction maps the quantities above zero to PlaceOrderRequest items,
// delivers to the selected point, places the order and notifies the caller;
// failures are reported through error and busy is always cleared afterwards.
suspend fun placeOrderAction(
    api: SikaApi,
    storeId: String,
    onOrdered: (String) -> Unit,
    qty: MutableState<Map<String, Int>>,
    selectedPoint: MutableState<String>,
    error: MutableState<String?>,
    busying: MutableState<Boolean>,
) {
    try {
        // Zero and negative quantities are left out of the order.
        val pairs = qty.value.filter { it.value > 0 }
        // Throws if no POINTS entry matches the selected point; the catch then reports that
        // exception's message.
        val pt = POINTS.first { it.first == selectedPoint.value }
        val (lat, lng) = pt.second
        val request = PlaceOrderRequest(
            storeId = storeId,
            items = pairs.map { OrderItemRequest(productId = it.key, quantity = it.value) },
            deliveryLat = lat,
            deliveryLon = lng,
        )
        val order = api.placeOrder(request)
        onOrdered(order.id)
    } catch (e: Exception) {
        error.value = e.toUserMessage("Commande impossible")
    } finally {
        // Runs after success and failure alike, so busy is cleared either way.
        busying.value = false
    }
}
