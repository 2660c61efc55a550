/*
 * Lists the orders a merchant has received and lets the merchant move each one forward by one
 * step. load fetches the whole list through SikaApi. It runs once on entry, again on "Actualiser",
 * and again after each successful step change. NEXT_STATUS maps an order's current status to its
 * next status and button label, so an order whose status has no entry gets no button. A failed
 * step shows a toast, while a failed load shows an error under the title.
 */
package com.synovia.app.module.merchant

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.synovia.app.network.OrderStatusRequest
import com.synovia.app.network.SikaApi
import com.synovia.app.network.StoreOrder
import com.synovia.app.network.toUserMessage
import kotlinx.coroutines.launch

/**
 * Statut suivant d'une commande et libellé du bouton qui l'y fait passer. Une commande READY part
 * au marché des wewas ; la suite (prise en charge, livraison) n'est plus du ressort du commerce.
 */
private val NEXT_STATUS = mapOf(
    "PENDING" to ("ACCEPTED" to "Accepter"),
    "ACCEPTED" to ("PREPARING" to "En préparation"),
    "PREPARING" to ("READY" to "Prête à livrer"),
)

/** Commandes reçues par le commerce, chacune avec le bouton de son étape suivante. */
@Composable
fun MerchantOrdersScreen(api: SikaApi) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Replaced only by a successful load; a failed reload keeps the earlier orders visible under
    // the error.
    var orders by remember { mutableStateOf<List<StoreOrder>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }

    // Local suspend function shared by the entry effect, the refresh button and the step buttons;
    // error is cleared only after a fetch succeeds.
    suspend fun load() {
        try {
            orders = api.merchantOrders()
            error = null
        } catch (e: Exception) {
            error = e.toUserMessage("Impossible de charger les commandes.")
        }
    }
    // Keyed on Unit, so the first fetch runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { load() }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Commandes reçues", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        TextButton(onClick = { scope.launch { load() } }) { Text("Actualiser") }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // With no loading flag, this message also shows while the first request is still pending.
        if (orders.isEmpty() && error == null) Text("Aucune commande pour l'instant.")
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(orders, key = { it.id }) { o ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Every underscore in the status code is shown as a space.
                        Text("${o.code} · ${o.status.replace('_', ' ')}", fontWeight = FontWeight.Bold)
                        o.passenger?.let { Text("Client : ${it.name}" + (it.phone?.let { p -> " · $p" } ?: "")) }
                        o.items.forEach { Text("${it.quantity} × ${it.name}") }
                        Text("Total : ${o.totalFc} FC")
                        // The chain runs PENDING to ACCEPTED to PREPARING to READY; READY or any
                        // other status matches no entry, so no button is drawn.
                        NEXT_STATUS[o.status]?.let { (next, label) ->
                            Button(onClick = {
                                scope.launch {
                                    try {
                                        // After the step the list is reloaded from the server
                                        // rather than edited locally, so the card shows the status
                                        // the server now holds.
                                        api.advanceOrder(o.id, OrderStatusRequest(next))
                                        load()
                                    } catch (e: Exception) {
                                        // Unlike the load path, no fallback text is passed to
                                        // toUserMessage here.
                                        Toast.makeText(context, e.toUserMessage(), Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }) { Text(label) }
                        }
                    }
                }
            }
        }
    }
}
