/*
 * Renders the market order card for one lazy-list index and turns the card's action strings into
 * coroutine calls on the API. After the API call, marketScreenLoad reloads the whole market screen
 * into the shared states (knownPending, orders, mine, error, loading), and a toast reports the
 * outcome.
 */
package com.synovia.app.module.wewa.market

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.synovia.app.network.SikaApi
import com.synovia.app.network.StoreOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MarketItemsContent(
    private val items: List<StoreOrder>,
    private val scope: CoroutineScope,
    private val api: SikaApi,
    private val context: Context,
    private val knownPending: MutableState<Set<String>>,
    private val orders: MutableState<List<StoreOrder>>,
    private val mine: MutableState<List<StoreOrder>>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The list is read by index directly, so an index outside items throws before any card is
        // drawn.
        val order = items[index]
        MarketOrderCard(
            order = order,
            onAction = { action ->
                scope.launch {
                    try {
                        when (action) {
                            "accept" -> api.acceptMarket(order.id)
                            "pickup" -> api.pickupMarket(order.id)
                            "delivered" -> api.deliverMarket(order.id)
                            else -> {}
                        }
                        // This also runs for an unrecognised action, because the else branch only
                        // skips the API call.
                        marketScreenLoad(api, context, knownPending, orders, mine, error, loading)
                        Toast.makeText(context, "OK", Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        // An exception from the API call or from the reload ends up here, and a
                        // null message falls back to Erreur.
                        Toast.makeText(context, e.message ?: "Erreur", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        )
    }
}
