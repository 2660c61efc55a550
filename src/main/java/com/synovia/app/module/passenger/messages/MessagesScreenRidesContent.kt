/*
 * Lists the passenger's ride requests as cards, with a heading and a short line of intro text
 * above them. Each card opens its ride's chat by navigating to "messages/" followed by the ride
 * id. The list is read from a State, so the screen recomposes when that State changes. An empty
 * list shows a single centred card instead of the list. Cards whose request has no ride still
 * appear, but tapping them does nothing.
 */
package com.synovia.app.module.passenger.messages

import androidx.compose.animation.AnimatedContentScope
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
import androidx.compose.material3.TextButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synovia.app.core.time.RelativeTime
import com.synovia.app.network.PassengerRideRequest

@Composable
internal fun AnimatedContentScope.MessagesScreenRidesContent(
    rides: State<List<PassengerRideRequest>>,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("Messages", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
        Text(
            "Discutez en temps réel avec votre wewa. Chaque course a son propre fil.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        // The empty check and the LazyColumn both read rides.value in the same composition. Both
        // branches fill the remaining height.
        if (rides.value.isEmpty()) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Card(content = MessagesScreenParts.noRides)
        } else LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying by request id keeps each card tied to its request when items move. Duplicate
            // ids in the list make LazyColumn throw.
            items(rides.value, key = { it.id }) { ride ->
                // The chat runs on the ride's id, not the request's; a request with no ride yet has no thread.
                val open = { ride.ride?.id?.let { navController.navigate("messages/$it") }; Unit }
                // The card and the button below share the same lambda, so both taps lead to the
                // same thread.
                Card(onClick = open) {
                    Column(Modifier.fillMaxWidth().padding(14.dp)) {
                        Text("Course ${RelativeTime.format(ride.createdAt)}", fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // With no ride, this shows "0 FC · 0.0 km". String.format uses the default
                        // locale, so 12.34 km may show as "12.3" or "12,3".
                        Text("${ride.ride?.fareFc ?: 0} FC · ${String.format("%.1f", ride.ride?.distanceKm ?: 0.0)} km", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // Each underscore in the status becomes a space, and the letter case is
                        // kept as it is.
                        Text(ride.status.replace("_", " "), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                        TextButton(onClick = open, content = MessagesScreenParts.openLabel)
                    }
                }
            }
        }
    }
}
