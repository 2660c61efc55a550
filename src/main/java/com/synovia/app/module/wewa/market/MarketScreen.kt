/*
 * Shows a wewa two lists of store orders, the ones they have taken and the ones still open,
 * refreshed by polling. A LaunchedEffect loop calls marketScreenLoad every ten seconds. Each load
 * fetches both lists from SikaApi, fills the shared state holders and posts a notification when an
 * unseen open order appears. The composable only reads those holders: a spinner until the first
 * load ends, then an optional error line, the taken orders and the open ones. MarketOrderCard
 * picks one action per order from its driver and status, and reports it to its caller as a string
 * key.
 */
package com.synovia.app.module.wewa.market

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.synovia.app.network.SikaApi
import com.synovia.app.network.StoreOrder
import com.synovia.app.platform.notify.SikaNotifier
import kotlinx.coroutines.delay

/**
 * Store deliveries for the wewa: the ones taken and not yet delivered, then the ready orders that
 * no wewa has taken.
 */
@Composable
fun MarketScreen(api: SikaApi) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Ids of the open orders seen at the previous load; each load compares against this set to
    // spot new orders, then replaces it.
    val knownPending = remember { mutableStateOf(setOf<String>()) }
    val orders = remember { mutableStateOf<List<StoreOrder>>(emptyList()) }
    val mine = remember { mutableStateOf<List<StoreOrder>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    // Starts true so the first load both shows the spinner and seeds knownPending without posting
    // a notification.
    val loading = remember { mutableStateOf(true) }

    // Polls every 10 seconds while the tab is shown; a card action also reloads at once.
    LaunchedEffect(Unit) {
        // The loop ends only when the effect's coroutine is cancelled, as when the screen leaves
        // composition; delay is where that cancellation lands.
        while (true) {
            marketScreenLoad(api, context, knownPending, orders, mine, error, loading)
            delay(10_000)
        }
    }

    // marketScreenLoad never sets loading back to true, so the spinner appears only before the
    // first load completes.
    if (loading.value) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A failed reload shows its message above the lists, which keep the orders from the
            // last successful load.
            error.value?.let { e -> item { Text(e, color = MaterialTheme.colorScheme.error) } }
            val taken = mine.value
            if (taken.isNotEmpty()) {
                item(content = ongoingDeliveriesHeader)
                items(taken.size) { MarketItemsContent(taken, scope, api, context, knownPending, orders, mine, error, loading)(this, it) }
                item(content = deliveriesSpacer)
            }
            item(content = availableDeliveriesHeader)
            val available = orders.value
            // The header stays even when nothing is open.
            if (available.isEmpty()) item { Text("Aucune livraison disponible pour le moment.") }
            items(available.size) {
                MarketScreenItemsItemContent(available, scope, api, context, knownPending, orders, mine, error, loading)(this, it)
            }
        }
    }
}

/**
 * Reloads both lists. An order newly available is announced, except on the first load (loading
 * still true). loading is only ever cleared, so reloads keep the lists on screen.
 */
internal suspend fun marketScreenLoad(
    api: SikaApi,
    context: Context,
    knownPending: MutableState<Set<String>>,
    orders: MutableState<List<StoreOrder>>,
    mine: MutableState<List<StoreOrder>>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
) {
    try {
        // If marketOrders throws, no holder changes; if myMarketOrders throws, mine and orders
        // both keep their previous lists.
        val available = api.marketOrders()
        mine.value = api.myMarketOrders()
        // Only the first unseen id is announced, so several new orders give one notification.
        // Example: known {a, b} and available [b, c, d] give c, and known becomes {b, c, d}.
        val fresh = available.firstOrNull { it.id !in knownPending.value }
        if (fresh != null && !loading.value) {
            SikaNotifier.show(
                context,
                "Nouvelle livraison disponible",
                "${fresh.store?.name ?: "Commande ${fresh.code}"} — livraison ${fresh.deliveryFeeFc} FC.",
            )
        }
        // The set is replaced, not merged, so an order that drops out of the list and later comes
        // back is announced again.
        knownPending.value = available.map { it.id }.toSet()
        orders.value = available
        error.value = null
    } catch (e: Exception) {
        // An exception without a message shows the generic fallback text.
        error.value = e.message ?: "Erreur réseau"
    } finally {
        // In finally so that a failed first load still removes the spinner.
        loading.value = false
    }
}

/**
 * One order; the button depends on where it stands: not taken → "accept", taken → "pickup",
 * picked up → "delivered".
 */
@Composable
internal fun MarketOrderCard(order: StoreOrder, onAction: (String) -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Commande ${order.code}", style = MaterialTheme.typography.titleMedium)
            order.store?.let { s -> Text("Retrait : ${s.name}" + (s.address?.let { " · $it" } ?: "")) }
            order.passenger?.let { p -> Text("Client : ${p.name}" + (p.phone?.let { " ($it)" } ?: "")) }
            if (order.items.isNotEmpty()) {
                Text(order.items.joinToString { "${it.quantity} × ${it.name}" }, style = MaterialTheme.typography.bodySmall)
            }
            order.deliveryNote?.let { Text("Note : $it", style = MaterialTheme.typography.bodySmall) }
            Text(
                "${order.distanceKm} km · livraison ${order.deliveryFeeFc} FC · total ${order.totalFc} FC",
                color = MaterialTheme.colorScheme.primary,
            )
            // The driver check comes first, so an untaken order offers accept whatever its status.
            // A taken order offers delivered only at PICKED_UP, and pickup for any other status.
            when {
                order.driver == null ->
                    Button(onClick = { onAction("accept") }, Modifier.fillMaxWidth(), content = acceptDeliveryLabel)
                order.status == "PICKED_UP" ->
                    Button(onClick = { onAction("delivered") }, Modifier.fillMaxWidth(), content = deliveredLabel)
                else -> OutlinedButton(onClick = { onAction("pickup") }, Modifier.fillMaxWidth(), content = pickedUpLabel)
            }
        }
    }
}
