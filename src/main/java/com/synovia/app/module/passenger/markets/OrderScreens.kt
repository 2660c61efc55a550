/*
 * Two Compose screens for a customer's store orders: one lists the orders, the other follows a
 * single order and collects a review once it is delivered. Each screen keeps its own remembered
 * MutableState holders and fills them from SikaApi inside coroutines. LaunchedEffect runs the
 * first load, and rememberCoroutineScope runs button actions. MyOrdersScreen only reports the
 * tapped order's id through onOpenOrder, and OrderTrackScreen loads an order by the id it
 * receives. The review path hands the screen's state holders themselves to ReviewSubmitAction, so
 * that it can update them here.
 */
package com.synovia.app.module.passenger.markets

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.synovia.app.core.time.RelativeTime
import com.synovia.app.network.SikaApi
import com.synovia.app.network.StoreOrder
import com.synovia.app.network.toUserMessage
import com.synovia.app.platform.ui.PhotoActionButton
import kotlinx.coroutines.launch

// ─── Mes commandes ───────────────────────────────────────────────────────────

internal val orderBackIcon: @Composable () -> Unit =
    { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Retour") }

/**
 * Kept as top-level values and passed as content slots. The 50-character figure in this label is
 * only displayed: nothing in this file checks the comment's length.
 */
internal val orderCommentLabel: @Composable () -> Unit =
    { Text("Commentaire (50 caractères minimum)") }

/**
 * Typed as a RowScope extension because Button's content slot runs in a RowScope.
 */
internal val orderFollowLabel: @Composable RowScope.() -> Unit = { Text("Suivre") }

/** Mes commandes : la liste des commandes du client, chacune avec « Suivre ». */
@Composable
fun MyOrdersScreen(api: SikaApi, onBack: () -> Unit, onOpenOrder: (String) -> Unit) {
    // Starts empty and stays empty if the request fails, so the empty-list message then shows
    // beneath the error.
    val orders = remember { mutableStateOf<List<StoreOrder>>(emptyList()) }
    // True from the first frame, so the spinner shows before the effect has run.
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the list is fetched once when the screen enters composition, not on each
    // recomposition. The finally block clears loading after both success and failure.
    LaunchedEffect(Unit) {
        try { orders.value = api.myOrders() } catch (e: Exception) { error.value = e.toUserMessage("Erreur réseau") }
        finally { loading.value = false }
    }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = orderBackIcon)
            Text("Mes commandes", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (loading.value) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else if (orders.value.isEmpty()) {
            Text("Aucune commande pour l'instant.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keys rows by order id so they keep their identity as the list changes. Ids must
                // be distinct, because LazyColumn rejects duplicate keys.
                items(orders.value, key = { it.id }) { o ->
                    Card(Modifier.fillMaxWidth()) {
                        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text("${o.store?.name ?: "Commerce"} · ${o.code}", fontWeight = FontWeight.SemiBold)
                                // Underscores in the status become spaces, so a status such as A_B
                                // reads A B.
                                Text("${o.status.replace("_", " ")} · ${fmtFc(o.totalFc)}", style = MaterialTheme.typography.bodySmall)
                                Text(RelativeTime.format(o.createdAt), style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                            Button(onClick = { onOpenOrder(o.id) }, content = orderFollowLabel)
                        }
                    }
                }
            }
        }
    }
}

// ─── Suivi d'une commande ────────────────────────────────────────────────────

/**
 * Suivi d'une commande ; une fois livrée, le client laisse un avis (photo facultative) et gagne
 * des jetons. Le statut se recharge avec « Actualiser ».
 */
@Composable
fun OrderTrackScreen(api: SikaApi, orderId: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // Null until the first load succeeds. A failed refresh leaves the last loaded order in place.
    val order = remember { mutableStateOf<StoreOrder?>(null) }
    // An empty string means no error, unlike the nullable error in MyOrdersScreen. It is shown at
    // the end of the column only when it is not blank.
    val error = remember { mutableStateOf("") }
    // Star rating, starting at 5. The star buttons can set it only to a value from 1 through 5.
    val score = remember { mutableStateOf(5) }
    val comment = remember { mutableStateOf("") }
    val photoUri = remember { mutableStateOf<Uri?>(null) }
    // done, busy and earned are handed to ReviewSubmitAction, so it can update them. When done is
    // true, the form is replaced by the thank-you line.
    val done = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val earned = remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()

    // Shared by the first load and the Actualiser button. Success replaces the order and clears
    // any earlier error, while failure keeps the previous order and only sets the message.
    suspend fun load() {
        try { order.value = api.orderDetail(orderId); error.value = "" }
        catch (e: Exception) { error.value = e.toUserMessage("Erreur réseau") }
    }
    // Keyed on orderId, so a different id cancels a running load and fetches again.
    LaunchedEffect(orderId) { load() }

    // Read once per composition so the null check below smart-casts. While it is null, only the
    // header (with an empty code) and the error line render.
    val o = order.value
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = orderBackIcon)
            Text("Commande ${o?.code ?: ""}", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        if (o != null) {
            Text(o.store?.name ?: "Commerce", style = MaterialTheme.typography.titleMedium)
            Text("Statut : ${o.status.replace("_", " ")}", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            // The line total is unit price times quantity; for example, 3 × 1000 shows 3,000 FC
            // where digits are grouped with commas.
            o.items.forEach { Text("${it.quantity} × ${it.name} — ${fmtFc(it.unitPriceFc * it.quantity)}") }
            // Uses one decimal in the default locale; for example, 2.46 km shows as 2.5 km with a
            // dot separator.
            Text("Livraison : ${fmtFc(o.deliveryFeeFc)} (${String.format("%.1f", o.distanceKm)} km)")
            Text("Total : ${fmtFc(o.totalFc)}", fontWeight = FontWeight.Bold)
            o.driver?.let { Text("Livreur : ${it.name}${it.motoPlate?.let { p -> " · $p" } ?: ""}") }
            OutlinedButton(onClick = { scope.launch { load() } }) { Text("Actualiser") }
            // The review form appears only for the exact status DELIVERED.
            if (o.status == "DELIVERED") {
                if (done.value) {
                    Text("Merci pour votre avis ! +${earned.value} jetons", color = MaterialTheme.colorScheme.primary)
                } else {
                    Text("Votre avis", style = MaterialTheme.typography.titleMedium)
                    // Star n is filled when n ≤ score. For example, a score of 3 fills the first
                    // three stars and leaves two hollow.
                    Row {
                        (1..5).forEach { n ->
                            TextButton(onClick = { score.value = n }) { Text(if (n <= score.value) "★" else "☆") }
                        }
                    }
                    OutlinedTextField(comment.value, { comment.value = it }, Modifier.fillMaxWidth(),
                        label = orderCommentLabel, minLines = 3)
                    PhotoActionButton(
                        if (photoUri.value == null) "Ajouter une photo (facultatif)" else "Photo ajoutée",
                        { photoUri.value = it },
                    )
                    // busy is set before the coroutine starts, so the button is disabled at once
                    // and a second tap cannot launch another submission.
                    Button(
                        onClick = {
                            busy.value = true
                            error.value = ""
                            scope.launch {
                                // The action is built with the current holders and invoked at
                                // once. earned is updated through the callback, and the rest
                                // through the MutableState objects themselves.
                                ReviewSubmitAction(context, api, orderId, { earned.value = it },
                                    photoUri, score, comment, done, error, busy)()
                            }
                        },
                        enabled = !busy.value,
                        modifier = Modifier.fillMaxWidth(),
                    ) { with(ReviewButtonLabel(busy)) { Label() } }
                }
            }
        }
        if (error.value.isNotBlank()) Text(error.value, color = MaterialTheme.colorScheme.error)
    }
}
