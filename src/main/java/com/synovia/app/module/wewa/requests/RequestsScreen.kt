/*
 * Shows the rides assigned to the current driver, polls the server every five seconds and posts a
 * notification when a ride newly becomes MATCHED. RequestsScreen owns the list, the first-load
 * spinner and the error text, and draws each ride with a RequestCard. A card offers only the
 * action its status allows and calls back into the screen's refresh once that action finishes. An
 * IN_PROGRESS ride is completed either through a QR dialog drawn by rememberQrBitmap or through a
 * fresh GPS fix sent to completeRideV2. ActionButton and statusLabel supply the shared button
 * style and the French status text.
 */
package com.synovia.app.module.wewa.requests

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.synovia.app.core.location.LocationHelper
import com.synovia.app.network.CompleteRideRequest
import com.synovia.app.network.DriverRide
import com.synovia.app.network.SikaApi
import com.synovia.app.platform.notify.SikaNotifier
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun RequestsScreen(api: SikaApi) {
    // Coroutines launched from this scope, including every poll, are cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Replaced only after a successful poll; while error is set, the when below hides the list
    // even if it is not empty.
    var rides by remember { mutableStateOf<List<DriverRide>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // Match ids already seen — lets us detect a brand-new assignment across polls.
    var knownMatched by remember { mutableStateOf(setOf<String>()) }

    // Does not suspend: it launches and returns at once, so each tick of the poll loop and each
    // onDone starts its own request.
    fun refresh() {
        scope.launch {
            // loading is only true until the first load ends, so later polls keep the list (and
            // each RequestCard's actionError or open QR dialog) on screen.
            try {
                val list = api.driverRides()
                // Example: if knownMatched is {a} and the server now returns a and b as MATCHED,
                // fresh is {b}. A ride that leaves MATCHED drops out of the set, so it would
                // notify again if it came back.
                val matchedNow = list.filter { it.status == "MATCHED" }.map { it.id }.toSet()
                val fresh = matchedNow - knownMatched
                // No notification on the first load (loading still true): knownMatched starts
                // empty, so every ride already MATCHED would otherwise count as new. Only one
                // notification is shown even when several rides are new.
                if (fresh.isNotEmpty() && !loading) {
                    // Set difference keeps the server's list order, so this picks the first new
                    // ride in that order to put its distance and fare in the message.
                    val r = list.firstOrNull { it.id == fresh.first() }
                    SikaNotifier.show(
                        context,
                        "Nouvelle course assignée",
                        "Passager prêt — ${r?.distanceKm ?: 0.0} km ≈ ${r?.fareFc ?: 0} FC."
                    )
                }
                // Updated together with rides only on success, so a failed poll does not reset the
                // comparison base for the next one.
                knownMatched = matchedNow
                rides = list
                error = null
            } catch (e: Exception) {
                // The message stays until a later successful poll clears it at the assignment
                // above.
                error = e.message ?: "Erreur réseau"
            } finally {
                // In finally so a failed first load also drops the spinner and goes straight to
                // the error text.
                loading = false
            }
        }
    }

    // The Unit key starts this loop once while the screen is shown, and delay is where it is
    // cancelled. The five seconds run between launches, not between finished requests, because
    // refresh does not wait.
    LaunchedEffect(Unit) {
        while (true) {
            refresh()
            delay(5000)
        }
    }

    when {
        // Branch order matters: the spinner wins only before the first load ends, then error wins
        // over both the empty text and the list.
        loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        error != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(error!!, color = MaterialTheme.colorScheme.error)
        }
        rides.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Aucune course assignée")
        }
        else -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
        ) {
            // Keying by id keeps each card's remembered busy, error and QR state with its ride
            // when the list order changes between polls.
            items(rides, key = { it.id }) { ride ->
                RequestCard(ride = ride, api = api, onDone = { refresh() })
            }
        }
    }
}

/**
 * Each State is held both as an object and as a delegated var: the objects are handed to the
 * suspend helpers so they can write them from their coroutine, and the vars serve reads and writes
 * inside this function.
 */
@Composable
private fun RequestCard(ride: DriverRide, api: SikaApi, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val actionErrorState = remember { mutableStateOf<String?>(null) }
    var actionError by actionErrorState
    val qrCodeState = remember { mutableStateOf<String?>(null) }
    var qrCode by qrCodeState
    val context = LocalContext.current

    Card(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("Course #${ride.id}", style = MaterialTheme.typography.titleMedium)
                Text(statusLabel(ride.status), style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary)
            }
            // The passenger line appears only when request, passenger and user are all present.
            ride.request?.passenger?.user?.let { u ->
                Text("Passager : ${u.name} (${u.phone})", style = MaterialTheme.typography.bodyMedium)
            }
            Text("${ride.distanceKm} km ≈ ${ride.fareFc} FC · cash", color = MaterialTheme.colorScheme.primary)

            // Other statuses, such as COMPLETED or cancelled, show the details without any button.
            if (ride.status == "MATCHED" || ride.status == "ARRIVED" || ride.status == "IN_PROGRESS") {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (ride.status == "MATCHED") {
                        // Setting busy before launching disables the button at once, so a second
                        // tap cannot start a second call.
                        ActionButton(DriverSignal.ARRIVED.label, busy, onClick = {
                            busy = true
                            // onDone (the list refresh) runs only on success; a failure message
                            // stays on the card.
                            scope.launch { markArrived(api, ride, onDone, actionErrorState, busyState) }
                        })
                    }
                    if (ride.status == "ARRIVED") {
                        ActionButton(DriverSignal.ONBOARD.label, busy, onClick = {
                            busy = true
                            scope.launch { markPassengerOnboard(api, ride, onDone, actionErrorState, busyState) }
                        })
                    }
                    if (ride.status == "IN_PROGRESS") {
                        // Compared with true so that both false and null take the GPS path below.
                        if (ride.completionRequiresQr == true) {
                            ActionButton("Afficher le QR de fin de course", busy, onClick = {
                                busy = true
                                // An empty body answers the code to show; if the server reports
                                // the ride as already completed, the list is refreshed instead.
                                // Otherwise the refresh waits until the dialog is confirmed.
                                scope.launch { completeRide(api, ride, onDone, qrCodeState, actionErrorState, busyState) }
                            }, primary = true)
                        } else {
                            // Auto-complete using the wewa's location as truth.
                            val locating = remember { mutableStateOf(false) }

                            /**
                             * Grab a fresh GPS fix from the wewa's side and ask the server
                             * to complete the ride at that position.
                             */
                            fun stopAtDestination() {
                                // Both flags disable the button below; locating also switches its
                                // label while the fix is awaited.
                                locating.value = true
                                busy = true
                                scope.launch {
                                    try {
                                        val loc = LocationHelper.getFreshFix(context)
                                        // Both flags are cleared as soon as the fix returns,
                                        // before the completion call starts.
                                        locating.value = false
                                        busy = false
                                        // Without a fix the server is not called and the card only
                                        // shows the GPS message.
                                        if (loc == null) {
                                            actionError = "Position GPS indisponible. Activez le GPS et réessayez."
                                            return@launch
                                        }
                                        val res = api.completeRideV2(
                                            ride.id,
                                            CompleteRideRequest(wewaLat = loc.lat, wewaLng = loc.lon)
                                        )
                                        // When the server answers with completed false, the card
                                        // stays as it is and no message is set.
                                        if (res.completed) onDone()
                                    } catch (e: Exception) {
                                        locating.value = false
                                        busy = false
                                        // e.message may be null, which clears any earlier message
                                        // instead of showing one.
                                        actionError = e.message
                                    }
                                }
                            }

                            // Registered only while this card shows an IN_PROGRESS ride without QR
                            // completion; a grant runs the same stop path as a tap with permission
                            // already held.
                            val permLauncher = rememberLauncherForActivityResult(
                                ActivityResultContracts.RequestPermission()
                            ) { granted ->
                                if (granted) {
                                    stopAtDestination()
                                } else {
                                    actionError = "Accès à la localisation requis pour arrêter la course."
                                }
                            }
                            ActionButton(
                                if (locating.value) "Localisation en cours…" else "Arrêter la course (à destination)",
                                busy || locating.value,
                                onClick = {
                                    if (!LocationHelper.hasLocationPermission(context)) {
                                        // Without permission this tap only asks for it, and the
                                        // ride is stopped from the launcher callback once it is
                                        // granted.
                                        permLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                                    } else {
                                        stopAtDestination()
                                    }
                                },
                                primary = true,
                            )
                        }
                    }
                }
            }

            // One message slot is shared by every action on this card and stays until an action
            // overwrites it.
            actionError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }

    // QR de fin de course — affiché pour être scanné par le passager.
    val code = qrCode
    // The delegated qrCode cannot be smart-cast, hence the local copy. Dismissing with back or an
    // outside tap hides the dialog without refreshing; only the confirm button calls onDone.
    if (code != null) {
        AlertDialog(
            onDismissRequest = { qrCode = null },
            confirmButton = {
                Button(onClick = { qrCode = null; onDone() }) {
                    Text("J'ai présenté le code")
                }
            },
            title = qrTitle,
            text = {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Remembered per code, so recompositions reuse the bitmap; if encoding fails
                    // only the instructions and the typed code at the bottom remain.
                    val bmp = rememberQrBitmap(code)
                    if (bmp != null) {
                        Image(
                            bitmap = bmp.asImageBitmap(),
                            contentDescription = "QR code",
                            modifier = Modifier.padding(8.dp),
                        )
                    }
                    Text(
                        "Demandez au passager de scanner ce code pour valider la fin de course.",
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                    Text("Ou saisissez : $code", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            },
        )
    }
}

@Composable
private fun rememberQrBitmap(content: String): Bitmap? = remember(content) {
    runCatching {
        val size = 320
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
        val pixels = IntArray(size * size)
        for (y in 0 until size) for (x in 0 until size) {
            // Pixels are stored row by row, so the index is y times size plus x; for example x 5,
            // y 2 gives index 645.
            pixels[y * size + x] = if (matrix[x, y]) Color.BLACK else Color.WHITE
        }
        // The stride equals the width because each row in the array is exactly size pixels long.
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, size, 0, 0, size, size) }
    }.getOrNull()
}

@Composable
private fun ActionButton(label: String, busy: Boolean, onClick: () -> Unit, primary: Boolean = false) {
    if (primary) {
        Button(onClick = onClick, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text(label) }
    } else {
        OutlinedButton(onClick = onClick, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text(label) }
    }
}

/**
 * Any status not listed is shown as the raw string from the server.
 */
private fun statusLabel(s: String): String = when (s) {
    "MATCHED" -> "Wewa affecté"
    "ARRIVED" -> "Wewa arrivé"
    "IN_PROGRESS" -> "En cours"
    "COMPLETED" -> "Terminée"
    "CANCELLED_BY_DRIVER" -> "Annulée"
    else -> s
}
