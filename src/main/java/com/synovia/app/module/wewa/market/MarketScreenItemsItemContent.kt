/*
 * Renders the lazy list row for one order: it looks up the order by index and shows it in a
 * MarketOrderCard. The card's action handler is built from that order plus the shared scope, API,
 * context and state holders.
 */
package com.synovia.app.module.wewa.market

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.synovia.app.network.SikaApi
import com.synovia.app.network.StoreOrder
import kotlinx.coroutines.CoroutineScope

internal class MarketScreenItemsItemContent(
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
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must fall within items; an out-of-range index throws.
        val order = items[index]
        // A new MarketOrderAction is built on every recomposition, and every card receives the
        // same state instances held by this class.
        MarketOrderCard(
            order = order,
            onAction = MarketOrderAction(
                scope,
                api,
                order,
                context,
                knownPending,
                orders,
                mine,
                error,
                loading,
            ),
        )
    }
}
