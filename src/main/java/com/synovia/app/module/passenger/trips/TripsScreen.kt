/*
 * Loads the passenger's ride history once, when the screen enters composition, and shows it as a
 * list of cards. Three remembered states drive the layout: loading shows a spinner until the
 * request ends either way, error shows a message above the content, and trips fills the list.
 * Cards appear in the order rideHistory returns them; nothing is sorted here.
 */
package com.synovia.app.module.passenger.trips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.synovia.app.core.time.RelativeTime
import com.synovia.app.network.PassengerRideRequest
import com.synovia.app.network.SikaApi
import com.synovia.app.network.toUserMessage

/** Historique des courses du passager, les plus récentes d'abord. */
@Composable
fun TripsScreen(api: SikaApi) {
    val trips = remember { mutableStateOf<List<PassengerRideRequest>>(emptyList()) }
    // Starts true so the spinner shows on the first frame, before the effect has run.
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        // finally clears loading on both success and failure; on failure trips stays empty, so the
        // error text and the empty-list text show together.
        try { trips.value = api.rideHistory() } catch (e: Exception) { error.value = e.toUserMessage("Erreur réseau") }
        finally { loading.value = false }
    }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text("Historique", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (loading.value) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else if (trips.value.isEmpty()) {
            Text("Aucune course pour l'instant.", Modifier.padding(top = 12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else LazyColumn(contentPadding = PaddingValues(vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keys must be unique, since LazyColumn rejects duplicate keys; they let a card keep
            // its identity when the list changes.
            items(trips.value, key = { it.id }) { t ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp)) {
                        // "IN_PROGRESS" s'affiche "IN PROGRESS".
                        Text(t.status.replace("_", " "), fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.primary)
                        // Omitted when ride is null. String.format uses the device's default
                        // locale, so a distance of 12.34 prints as "12,3 km" in a French locale
                        // and as "12.3 km" in an English one.
                        t.ride?.let { Text("${it.fareFc} FC · ${String.format("%.1f", it.distanceKm)} km") }
                        Text(RelativeTime.format(t.createdAt), style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
    }
}
