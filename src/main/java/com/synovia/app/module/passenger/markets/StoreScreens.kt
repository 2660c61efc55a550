/*
 * Store browsing and ordering screens. StoreListScreen fetches the stores of the selected type
 * along with the user's token balance, and passes a tapped store's id to onOpenStore.
 * StoreDetailScreen loads one store and keeps a map from product id to quantity, which ProductRow
 * changes through its callback; the cart total is summed from that map. The customer then goes
 * through delivery point, quote and order in that order: a quote is requested only after a point
 * from POINTS is picked, and the confirm button appears only once a quote value exists. fmtFc and
 * todaySchedule format prices and opening hours for these screens.
 */
package com.synovia.app.module.passenger.markets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.synovia.app.network.SikaApi
import com.synovia.app.network.StoreDto
import com.synovia.app.network.StoreProduct
import com.synovia.app.platform.ui.RemoteImage
import java.time.LocalDate
import kotlinx.coroutines.launch

// ─── Catalogue magasin ───────────────────────────────────────────────────────

internal val storeRestaurantLabel: @Composable () -> Unit = { Text("Restaurant") }

/**
 * Label lambdas stored once at top level. The épicerie and restaurant ones are invoked directly to
 * label the store type on the detail screen.
 */
internal val storeEpicerieLabel: @Composable () -> Unit = { Text("Épicerie") }

/**
 * The RowScope receiver matches OutlinedButton's content slot.
 */
internal val storeOrdersButtonLabel: @Composable RowScope.() -> Unit = { Text("Mes commandes") }

internal val storeBackIcon: @Composable () -> Unit =
    { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Retour") }

// ─── Fiche produit ───────────────────────────────────────────────────────────

internal val storeMinusLabel: @Composable () -> Unit = { Text("\u2212", style = MaterialTheme.typography.titleLarge) }

/**
 * The plus and minus labels are the content of ProductRow's quantity buttons.
 */
internal val storePlusLabel: @Composable () -> Unit = { Text("+", style = MaterialTheme.typography.titleLarge) }

/**
 * Always shows DELIVERY_POINT's text, whatever point is selected.
 */
internal val storeDeliveryPointLabel: @Composable RowScope.() -> Unit = { Text(DELIVERY_POINT) }

@Composable
fun StoreListScreen(
    api: SikaApi,
    onOpenStore: (String) -> Unit,
    onOpenActiveOrder: (String) -> Unit,
    onOpenMyOrders: () -> Unit,
) {
    // The store type sent to listStores. It starts at RESTAURANT, and the two chips switch it
    // between RESTAURANT and EPICERIE.
    val type = remember { mutableStateOf("RESTAURANT") }
    val stores = remember { mutableStateOf<List<StoreDto>>(emptyList()) }
    // Int-specialised state. It stays 0 when the balance request fails.
    val tokens = remember { mutableIntStateOf(0) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }

    // Sets loading and clears the error before each fetch, so switching type shows the spinner
    // again. The finally block clears loading on success or failure.
    suspend fun load(t: String) {
        loading.value = true; error.value = null
        try {
            stores.value = api.listStores(t)
        } catch (e: Exception) {
            // Uses the exception's message directly and falls back to Erreur réseau only when the
            // message is null.
            error.value = e.message ?: "Erreur réseau"
        } finally {
            loading.value = false
        }
    }

    // Keyed on the type, so tapping the other chip cancels an unfinished load and starts one for
    // the new type. Tapping the already selected chip leaves the key unchanged and does not
    // reload.
    LaunchedEffect(type.value) { load(type.value) }
    // Runs once, independent of the type. A failure is swallowed and the header keeps showing 0
    // jetons.
    LaunchedEffect(Unit) {
        try { tokens.intValue = api.tokenBalance().tokenBalance } catch (_: Exception) {}
    }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Marchés", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text("🪙 ${tokens.intValue} jetons", color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge)
        }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            FilterChip(
                selected = type.value == "RESTAURANT",
                onClick = { type.value = "RESTAURANT" },
                label = { Text("🍽 Restaurants") },
            )
            FilterChip(
                selected = type.value == "EPICERIE",
                onClick = { type.value = "EPICERIE" },
                label = { Text("🛒 Épiceries") },
            )
            Spacer(Modifier.width(8.dp))
            OutlinedButton(onClick = onOpenMyOrders, content = storeOrdersButtonLabel)
        }
        Spacer(Modifier.height(12.dp))
        // The error sits above the list branches, which still render below it.
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error); Spacer(Modifier.height(8.dp)) }
        if (loading.value) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else if (stores.value.isEmpty()) {
            Text("Aucun commerce de ce type pour l'instant.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Items are addressed by index and keyed by store id. Each one invokes
                // StoreItemContent with this item scope and the index.
                items(stores.value.size, key = { stores.value[it].id }) { i ->
                    StoreItemContent(stores.value, onOpenStore)(this, i)
                }
            }
        }
    }
}

/**
 * Groups digits with the default locale's separator; for example, 12500 gives 12,500 FC where that
 * separator is a comma.
 */
internal fun fmtFc(v: Int) = "%,d FC".format(v)

/**
 * Returns null when opening hours are disabled, so the detail card shows no line. An empty hours
 * list, or no entry for today, counts as closed today.
 */
internal fun todaySchedule(s: StoreDto): String? {
    if (!s.openingHoursEnabled) return null
    if (s.hours.isEmpty()) return "Fermé aujourd'hui"
    // Weekday entries are matched against the DayOfWeek constant name, such as MONDAY, for the
    // device's current date. If several entries match, the first one wins.
    val today = LocalDate.now().dayOfWeek.toString()
    val h = s.hours.firstOrNull { it.weekday == today } ?: return "Fermé aujourd'hui"
    // Converts minutes since midnight to HH:MM; for example, 570 gives 09:30 and 1290 gives 21:30.
    fun fmt(m: Int) = "%02d:%02d".format(m / 60, m % 60)
    return "Aujourd'hui : ${fmt(h.openMinutes)} – ${fmt(h.closeMinutes)}"
}

@Composable
fun StoreDetailScreen(api: SikaApi, storeId: String, onBack: () -> Unit, onOpenTrack: (String) -> Unit) {
    val store = remember { mutableStateOf<StoreDto?>(null) }
    // Maps product id to the chosen count. A key can hold 0 after decrementing, and products never
    // touched have no key at all.
    val qty = remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // quoting is set to true just before the quote coroutine starts, and busying just before the
    // order coroutine. Both holders are handed to the helpers that run those calls.
    val quoting = remember { mutableStateOf(false) }
    val busying = remember { mutableStateOf(false) }
    // Null selects the delivery point selector branch. Any other value is displayed as the
    // delivery line and brings up the confirm button.
    val quote = remember { mutableStateOf<String?>(null) }
    val showPoints = remember { mutableStateOf(false) }
    // Point de livraison choisi par le client.
    val selectedPoint = remember { mutableStateOf(DELIVERY_POINT) }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so the store loads once when the screen enters composition.
    LaunchedEffect(Unit) {
        loading.value = true
        try { store.value = api.storeDetail(storeId); error.value = null }
        catch (e: Exception) { error.value = e.message ?: "Erreur réseau" }
        finally { loading.value = false }
    }

    // Returning early renders only the spinner; nothing below is composed until loading is false.
    if (loading.value) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    // Null after a failed load, which leaves just the header with Commerce and the error.
    val s = store.value
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = storeBackIcon)
            Text(s?.name ?: "Commerce", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp)); Spacer(Modifier.height(8.dp)) }

        if (s != null) {
            LazyColumn(Modifier.weight(1f).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RemoteImage(s.profilePhotoUrl, s.name, Modifier.size(76.dp))
                        Column(Modifier.padding(start = 12.dp)) {
                            if (s.type == "EPICERIE") storeEpicerieLabel() else storeRestaurantLabel()
                        }
                    }
                }
                item { StoreDetailCard(s) }
                // Keyed by product id. ProductListItem receives the product list and the quantity
                // map holder, and is invoked with the index.
                items(s.products.size, key = { s.products[it].id }) { i ->
                    with(ProductListItem(s.products, qty)) { invoke(i) }
                }
            }

            // Untouched products count as 0. For example, counts {a: 2, b: 1} at 1500 and 800 FC
            // give 2×1500 + 800 = 3,800 FC, using priceFc, which is also the bold price during a
            // promo.
            val subtotal = s.products.sumOf { (qty.value[it.id] ?: 0) * it.priceFc }
            // The cart appears only when some count is above 0, so decrementing every product back
            // to 0 hides it again.
            if (qty.value.values.any { it > 0 }) {
                Card(Modifier.fillMaxWidth().padding(16.dp)) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("Panier : ${fmtFc(subtotal)}", fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium)
                        // The checks run in order, so a closed store or a missing latitude blocks
                        // ordering before any quote is requested.
                        if (!s.isOpen) {
                            Text("Ce commerce est fermé.", color = MaterialTheme.colorScheme.error)
                        } else if (s.lat == null) {
                            Text("Le commerce n'a pas encore défini sa position.",
                                color = MaterialTheme.colorScheme.error)
                        } else if (quote.value == null) {
                            // Picking a point records it, collapses the list, sets quoting and
                            // clears the error, then starts the quote coroutine with that label.
                            DeliveryPointSelector(
                                selected = selectedPoint.value,
                                expanded = showPoints.value,
                                onExpand = { showPoints.value = true },
                                onPick = { point ->
                                    selectedPoint.value = point
                                    showPoints.value = false
                                    quoting.value = true
                                    error.value = null
                                    scope.launch { DeliveryQuoteLoader(api, storeId, point, quote, error, quoting).load() }
                                },
                            )
                        } else {
                            Text("Livraison : ${quote.value}", style = MaterialTheme.typography.bodyMedium)
                            // busying is set before the launch, which disables the button
                            // immediately, so a second tap cannot place another order while the
                            // first is running.
                            Button(
                                onClick = {
                                    busying.value = true
                                    error.value = null
                                    scope.launch { placeOrderAction(api, storeId, onOpenTrack, qty, selectedPoint, error, busying) }
                                },
                                enabled = !busying.value,
                                modifier = Modifier.fillMaxWidth(),
                            ) { ConfirmButtonLabel(busying) }
                        }
                    }
                }
            } else {
                // Reserves space at the bottom when the cart is empty.
                Spacer(Modifier.height(80.dp))
            }
        }
    }
}

/** Points de livraison connus (libellé, latitude/longitude). */
val POINTS = listOf(
    "Gombe (centre)" to Pair(-4.3055, 15.3128),
    "Limete (industriel)" to Pair(-4.3633, 15.3446),
    "Lemba" to Pair(-4.3833, 15.3110),
    "Matete" to Pair(-4.3950, 15.3300),
    "Masina (rive)" to Pair(-4.3928, 15.4000),
)
/**
 * The default selection. It must equal one of the POINTS labels, because points are passed on by
 * label, and it matches the first entry.
 */
val DELIVERY_POINT = "Gombe (centre)"

/**
 * Stateless row: the count comes from the parent, and every change is reported through onChange
 * with the new count.
 */
@Composable
internal fun ProductRow(product: StoreProduct, qty: Int, onChange: (Int) -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            RemoteImage(product.photoUrl, product.name, Modifier.size(72.dp))
            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                Text(product.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                // Blank ingredients hide this line, and long ones are cut to two lines.
                if (product.ingredients.isNotBlank()) {
                    Text(product.ingredients, style = MaterialTheme.typography.bodySmall,
                        maxLines = 2)
                }
                // On promo, basePriceFc is struck through beside priceFc; otherwise only priceFc
                // is shown.
                if (product.onPromo) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(fmtFc(product.basePriceFc),
                            textDecoration = TextDecoration.LineThrough,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall)
                        Text("  ${fmtFc(product.priceFc)}  ", fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.titleSmall)
                        Text("PROMO", color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelSmall)
                    }
                } else {
                    Text(fmtFc(product.priceFc), fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The decrement is floored at 0 and disabled at 0. The parent keeps the 0, which
                // the cart and the order leave out.
                IconButton(onClick = { onChange((if (qty > 0) qty - 1 else 0)) },
                    enabled = qty > 0, content = storeMinusLabel)
                Text(qty.toString(), style = MaterialTheme.typography.titleMedium)
                // There is no upper bound; each tap reports qty + 1.
                IconButton(onClick = { onChange(qty + 1) }, content = storePlusLabel)
            }
        }
    }
}

/** Choix du point de livraison parmi les zones connues. */
@Composable
private fun DeliveryPointSelector(
    selected: String,
    expanded: Boolean,
    onExpand: () -> Unit,
    onPick: (String) -> Unit,
) {
    // Collapsed, it shows the current label on a button that expands the list. Expanded, it adds
    // one button per POINTS entry below.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Livraison :", style = MaterialTheme.typography.bodyMedium)
        // Only expands the list; it collapses again when the parent's onPick sets expanded back to
        // false.
        OutlinedButton(onClick = onExpand, modifier = Modifier.fillMaxWidth()) {
            Text("$selected  ▾")
        }
        if (expanded) {
            // Only the label reaches onPick; the quote and the order look up its coordinates in
            // POINTS.
            POINTS.forEach { (label, _) ->
                OutlinedButton(onClick = { onPick(label) }, modifier = Modifier.fillMaxWidth()) {
                    Text("Livrer vers $label")
                }
            }
        }
    }
}
