/*
 * Requests a delivery quote for one store and a named point, then publishes either a formatted fee
 * line or an error message into shared Compose state, clearing quoting in every case.
 */
package com.synovia.app.module.passenger.markets

import androidx.compose.runtime.MutableState
import com.synovia.app.network.SikaApi
import com.synovia.app.network.toUserMessage

internal class DeliveryQuoteLoader(
    private val api: SikaApi,
    private val storeId: String,
    private val point: String,
    private val quote: MutableState<String?>,
    private val error: MutableState<String?>,
    private val quoting: MutableState<Boolean>,
) {
    suspend fun load() {
        try {
            val coords =
                POINTS.first {
                    it.first == point
                }.second
            val res = api.deliveryQuote(storeId, coords.first, coords.second)
            quote.value = "${fmtFc(res.feeFc)} (${String.format("%.1f", res.distanceKm)} km) vers $point"
        } catch (e: Exception) {
            error.value = e.toUserMessage("Devis impossible")
        } finally {
            quoting.value = false
        }
    }
}
