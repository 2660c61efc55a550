package com.synovia.app.module.passenger.markets

import androidx.compose.runtime.MutableState

import com.synovia.app.network.OrderItemRequest
import com.synovia.app.network.PlaceOrderRequest
import com.synovia.app.network.SikaApi

// placeOrderAction maps the quantities above zero to PlaceOrderRequest items,
// delivers to the selected point, places the order and notifies the caller;
// failures are reported through error and busy is always cleared afterwards.
suspend fun placeOrderAction(
    api: SikaApi,
    storeId: String,
    onOrdered: (String) -> Unit,
    qty: MutableState<Map<String, Int>>,
    selectedPoint: MutableState<String>,
    error: MutableState<String>,
    busying: MutableState<Boolean>,
) {
    try {
        // Zero and negative quantities are left out of the order.
        val pairs = getQty(qty).filter { it.value > 0 }
        // Throws if no POINTS entry matches the selected point; the catch then reports that
        // exception's message.
        val pt = POINTS.first { it.first == getSelectedPoint(selectedPoint) }
        val (lat, lng) = pt.second
        val request = PlaceOrderRequest(
            storeId = storeId,
            items = pairs.map { OrderItemRequest(productId = it.key, quantity = it.value) },
            deliveryLat = lat,
            deliveryLng = lng,
        )
        val order = api.placeOrder(request)
        onOrdered(order.id)
    } catch (e: Exception) {
        setError(error, e.message ?: "Commande impossible")
    } finally {
        // Runs after success and failure alike, so busy is cleared either way.
        setBusying(busying, false)
    }
}
