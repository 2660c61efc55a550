/*
 * Shows the organisation's B2B shipments as a list of cards that can be filtered, plus a button to
 * start a new shipment. The chosen status filter survives configuration changes, while the list,
 * the loading flag and the error are plain remembered state. One LaunchedEffect keyed on
 * refreshKey and the filter fetches again through SikaApi whenever either changes; Compose cancels
 * the run it replaces. B2B_STATUS_LABELS drives both the chips, in insertion order, and each
 * card's status text, and taps go back to the caller through onCreate and onShipmentClick.
 */
package com.synovia.app.module.business

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.synovia.app.core.time.RelativeTime
import com.synovia.app.network.B2bShipment
import com.synovia.app.network.SikaApi
import com.synovia.app.network.toUserMessage

/** Libellés FR des statuts d'une livraison B2B, dans l'ordre du parcours. */
val B2B_STATUS_LABELS: Map<String, String> = linkedMapOf(
    "CREATED" to "Créée",
    "ASSIGNED" to "Wewa assigné",
    "PICKED_UP" to "Colis récupéré",
    "DELIVERED" to "Livrée",
    "CANCELLED" to "Annulée",
)

/**
 * Livraisons de l'organisation, filtrables par statut. Un changement de [refreshKey] (après une
 * création) ou du filtre relance le chargement.
 */
@Composable
fun BusinessLivraisonsScreen(
    api: SikaApi,
    onCreate: () -> Unit,
    onShipmentClick: (B2bShipment) -> Unit,
    refreshKey: Int,
) {
    // Null = tous les statuts (le paramètre est alors omis de la requête).
    var status by rememberSaveable { mutableStateOf<String?>(null) }
    var shipments by remember { mutableStateOf<List<B2bShipment>>(emptyList()) }
    // Starts true so the first frame shows the spinner and not the empty-list message.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(refreshKey, status) {
        loading = true
        // Clearing the error first means a failed load followed by a successful change of filter
        // shows only the new list.
        error = null
        try {
            // On failure the list is not replaced, so cards from the previous filter stay on
            // screen under the error text.
            shipments = api.b2bShipments(status).items
        } catch (e: Exception) {
            error = e.toUserMessage("Impossible de charger les livraisons")
        } finally {
            loading = false
        }
    }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Mes livraisons", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Button(onClick = onCreate, modifier = Modifier.fillMaxWidth()) { Text("Nouvelle livraison") }

        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Choosing "Toutes" sets status back to null, which reruns the effect with no status
            // in the request.
            FilterChip(status == null, { status = null }, label = { Text("Toutes") })
            B2B_STATUS_LABELS.forEach { (code, label) ->
                FilterChip(status == code, { status = code }, label = { Text(label) })
            }
        }

        if (loading) CircularProgressIndicator()
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The empty message needs a finished, successful load, so it never appears beside the
        // spinner or the error.
        if (!loading && error == null && shipments.isEmpty()) Text("Aucune livraison pour le moment.")

        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keyed by shipment id so each card keeps its identity when the list is replaced after
            // a filter change.
            items(shipments, key = { it.id }) { s ->
                // Un appui ouvre le suivi de cette livraison.
                Card(Modifier.fillMaxWidth().clickable { onShipmentClick(s) }) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("N° ${s.trackingNumber}", fontWeight = FontWeight.Bold)
                        // A status code missing from the label map is shown as the raw code.
                        Text("Statut : ${B2B_STATUS_LABELS[s.status] ?: s.status}")
                        Text("À : ${s.deliveryLabel ?: "—"}")
                        // %,d groups thousands with the default locale's separator, e.g. 12500
                        // shows as 12,500 in an English locale and with a space in a French one.
                        Text(
                            "%,d FC · %s".format(s.deliveryFeeFc, RelativeTime.format(s.createdAt)),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}
