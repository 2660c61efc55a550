/*
 * Handles a string action for one fixed order. It launches a coroutine that calls the matching API
 * method, reloads the market state through marketScreenLoad and then shows a toast.
 */
package com.synovia.app.module.wewa.market

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.synovia.app.network.SikaApi
import com.synovia.app.network.StoreOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MarketOrderAction(
    private val scope: CoroutineScope,
    private val api: SikaApi,
    private val order: StoreOrder,
    private val context: Context,
    private val knownPending: MutableState<Set<String>>,
    private val orders: MutableState<List<StoreOrder>>,
    private val mine: MutableState<List<StoreOrder>>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(action: String) {
        // invoke returns at once, and the API call and reload run later inside scope.
        scope.launch {
            try {
                when (action) {
                    "accept" -> api.acceptMarket(order.id)
                    "pickup" -> api.pickupMarket(order.id)
                    "delivered" -> api.deliverMarket(order.id)
                    else -> {}
                }
                // The reload is reached only if the API call did not throw, and unknown actions
                // skip the call but still reload.
                marketScreenLoad(api, context, knownPending, orders, mine, error, loading)
                Toast.makeText(context, "OK", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                // An exception from the API or the reload becomes a toast showing its message, or
                // Erreur when there is none.
                Toast.makeText(context, e.message ?: "Erreur", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
