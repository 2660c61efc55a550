/*
 * Loads the merchant's store once and lets the merchant edit its address, photos, open state,
 * weekly hours and delivery position. The initial load fills the store state, the address draft
 * and one HourRow per weekday, and a spinner replaces the screen until that load ends. Each card
 * sends one change through the API or a helper, and the StoreDto that comes back replaces the
 * store state so the whole screen recomposes. Several states are held both as objects and as
 * delegates because helpers such as setStoreOpen, saveStoreHours and setPlace receive the
 * MutableState holders. A second effect, keyed on the position query, debounces place suggestions.
 */
package com.synovia.app.module.merchant

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.synovia.app.network.PlaceSearch
import com.synovia.app.network.SikaApi
import com.synovia.app.network.StoreDto
import com.synovia.app.network.StoreHour
import com.synovia.app.network.StoreHoursRequest
import com.synovia.app.network.StorePatchRequest
import com.synovia.app.network.StoreType
import com.synovia.app.network.toUserMessage
import com.synovia.app.platform.dashboard.ConsoleContext
import com.synovia.app.platform.ui.PhotoActionButton
import com.synovia.app.platform.ui.RemoteImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Pairs each display label with the weekday key compared against StoreHour.weekday; this list's
 * order fixes the row order on screen, Monday first.
 */
private val WEEK_LABELS = listOf(
    "Lundi" to "MONDAY",
    "Mardi" to "TUESDAY",
    "Mercredi" to "WEDNESDAY",
    "Jeudi" to "THURSDAY",
    "Vendredi" to "FRIDAY",
    "Samedi" to "SATURDAY",
    "Dimanche" to "SUNDAY",
)

/**
 * Turns strict "HH:MM" text into minutes after midnight. For example, "08:30" gives 8*60+30 = 510,
 * while "8:30" and "24:00" give null.
 */
private fun parseTime(s: String): Int? {
    val m = Regex("^([01][0-9]|2[0-3]):([0-5][0-9])$").matchEntire(s.trim()) ?: return null
    return m.groupValues[1].toInt() * 60 + m.groupValues[2].toInt()
}

/**
 * The inverse of parseTime: 510 becomes "08:30" and 1320 becomes "22:00".
 */
private fun fmtTime(minutes: Int): String =
    "%02d:%02d".format(minutes / 60, minutes % 60)

/** Lit l'image choisie et l'envoie au serveur ; renvoie l'URL publiée. */
private suspend fun uploadStorePhoto(api: SikaApi, context: Context, uri: Uri): String {
    // Reads the whole image into memory. When the resolver returns no stream, error() throws with
    // the message "Photo illisible", and the callers catch it and show it in a toast.
    val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?: error("Photo illisible")
    // Falls back to image/jpeg when the resolver reports no type, while the part's file name is
    // always store-photo.jpg.
    val type = context.contentResolver.getType(uri) ?: "image/jpeg"
    val part = MultipartBody.Part.createFormData(
        "file",
        "store-photo.jpg",
        bytes.toRequestBody(type.toMediaType()),
    )
    // Only the url field of the upload response is used; the callers then send it in a patch.
    return api.upload(part).url
}

/** Écran profil marchand : bouton basculant d'ouverture + cartes info/action. */
@Composable
fun MerchantProfileScreen(ctx: ConsoleContext) {
    val api = ctx.container.api
    val citySlug = ctx.container.citySlug
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val storeState = remember { mutableStateOf<StoreDto?>(null) }
    var store by storeState
    var loading by remember { mutableStateOf(true) }
    // Kept across configuration changes, but a successful load writes the server address into it.
    var addressDraft by rememberSaveable { mutableStateOf("") }
    // Like the row and result states, this one exists as a holder so it can be passed to setPlace.
    val positionQueryState = rememberSaveable { mutableStateOf("") }
    var positionQuery by positionQueryState
    val positionResultsState = remember { mutableStateOf(emptyList<PlaceSearch>()) }
    var positionResults by positionResultsState
    var positionSearching by remember { mutableStateOf(false) }
    val rowsState = remember { mutableStateOf<List<HourRow>>(emptyList()) }
    var rows by rowsState

    // Suggestions de position pendant la saisie, après un court délai.
    LaunchedEffect(positionQuery) {
        val q = positionQuery.trim()
        // Queries shorter than 3 trimmed characters clear the suggestions without calling the API.
        if (q.length < 3) { positionResults = emptyList(); positionSearching = false; return@LaunchedEffect }
        positionSearching = true
        delay(500)
        try {
            positionResults = api.searchPlaces(citySlug, q, null, null, 8)
        } catch (_: Exception) {
            // A failed search shows no suggestions rather than an error.
            positionResults = emptyList()
        } finally {
            positionSearching = false
        }
    }

    // The Unit key runs this load once per entry into composition.
    LaunchedEffect(Unit) {
        loading = true
        try {
            val s = api.merchantStore()
            store = s
            addressDraft = s.address ?: ""
            // Builds exactly seven rows in WEEK_LABELS order, whatever days the server returns.
            rows = WEEK_LABELS.map { (label, day) ->
                val hour = s.hours.find { it.weekday == day }
                HourRow(
                    weekday = day,
                    label = label,
                    active = hour != null,
                    open = hour?.let { fmtTime(it.openMinutes) } ?: "08:00",
                    close = hour?.let { fmtTime(it.closeMinutes) } ?: "22:00",
                )
            }
        } catch (e: Exception) {
            // On failure the store stays null and the rows stay empty, so after the spinner only
            // the logout button is shown.
            Toast.makeText(context, e.toUserMessage(), Toast.LENGTH_SHORT).show()
        } finally {
            loading = false
        }
    }

    // Nothing but the spinner is drawn until the initial load finishes.
    if (loading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }

    // Copied into a local so the null check below smart-casts for the whole block.
    val s = store
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        if (s != null) {
            Text("Mon commerce", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Card(Modifier.fillMaxWidth()) {
                StoreIdentityContent(store = s)
            }
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Adresse libre du commerce", style = MaterialTheme.typography.titleMedium)
                    OutlinedTextField(
                        value = addressDraft,
                        onValueChange = { addressDraft = it },
                        label = { Text("Adresse") },
                        placeholder = { Text("Ex. avenue de l'école, Ngaliema") },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 2,
                    )
                    Button(
                        onClick = {
                            if (addressDraft.trim().length < 3) {
                                Toast.makeText(context, "Saisissez une adresse d'au moins 3 caractères", Toast.LENGTH_SHORT).show()
                            } else {
                                scope.launch {
                                    try {
                                        // The returned StoreDto replaces the state, which
                                        // refreshes the identity card's address.
                                        store = api.patchStore(StorePatchRequest(address = addressDraft.trim()))
                                    } catch (e: Exception) {
                                        Toast.makeText(context, e.toUserMessage(), Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Enregistrer l'adresse") }
                }
            }

            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Photos du commerce", style = MaterialTheme.typography.titleMedium)
                    Text(
                        "Ajoutez une photo de profil et une couverture depuis la galerie ou l'appareil photo.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    s.profilePhotoUrl?.let { url ->
                        RemoteImage(
                            url = url,
                            contentDescription = "Photo du commerce",
                            modifier = Modifier.fillMaxWidth().height(140.dp),
                        )
                    }
                    // The upload runs first and the patch only after it succeeds; a failure in
                    // either step is reported by toast and leaves the store unchanged.
                    PhotoActionButton(
                        if (s.profilePhotoUrl == null) "Ajouter la photo de profil"
                        else "Modifier la photo de profil",
                        { uri ->
                            if (uri != null) scope.launch {
                                try {
                                    val url = uploadStorePhoto(api, context, uri)
                                    store = api.patchStore(StorePatchRequest(profilePhotoUrl = url))
                                } catch (e: Exception) {
                                    Toast.makeText(context, e.toUserMessage(), Toast.LENGTH_SHORT).show()
                                }
                            }
                        },
                    )
                    s.coverPhotoUrl?.let { url ->
                        RemoteImage(
                            url = url,
                            contentDescription = "Couverture du commerce",
                            modifier = Modifier.fillMaxWidth().height(140.dp),
                        )
                    }
                    // Same upload-then-patch sequence as the profile photo, writing the cover
                    // field instead.
                    PhotoActionButton(
                        if (s.coverPhotoUrl == null) "Ajouter la couverture"
                        else "Modifier la couverture",
                        { uri ->
                            if (uri != null) scope.launch {
                                try {
                                    val url = uploadStorePhoto(api, context, uri)
                                    store = api.patchStore(StorePatchRequest(coverPhotoUrl = url))
                                } catch (e: Exception) {
                                    Toast.makeText(context, e.toUserMessage(), Toast.LENGTH_SHORT).show()
                                }
                            }
                        },
                    )
                }
            }

            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text("Accepter les commandes", style = MaterialTheme.typography.titleMedium)
                // The chip reflects the server's isOpen flag; setStoreOpen receives the store
                // holder rather than a local copy.
                FilterChip(
                    selected = s.isOpen,
                    onClick = {
                        scope.launch {
                            setStoreOpen(api, s, context, storeState)
                        }
                    },
                    label = { StoreOpenLabel(s) },
                )
            }
            if (!s.isOpen) {
                Text(
                    "Fermé manuellement — priorité sur vos horaires.",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Horaires d'ouverture", style = MaterialTheme.typography.titleMedium)
                    Text(
                        if (s.openingHoursEnabled)
                            "Hors horaires, vos produits sont automatiquement indisponibles pour les commandes. Le bouton « Fermé » garde la priorité."
                        else
                            "Définissez vos horaires : hors plages, vos produits seront automatiquement indisponibles.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Every edit builds a new list with mapIndexed and changes only the row at
                    // this index; assigning a new list is what triggers recomposition.
                    rows.forEachIndexed { index, row ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            FilterChip(
                                selected = row.active,
                                onClick = {
                                    rows = rows.mapIndexed { i, r -> if (i == index) r.copy(active = !r.active) else r }
                                },
                                label = { HourRowLabel(row) },
                            )
                            // Accepts only digits and ':' and keeps at most 5 characters. For
                            // example, "0830" can be typed, but parseTime rejects it when saving.
                            // Disabled rows keep their text.
                            OutlinedTextField(
                                value = row.open,
                                onValueChange = { v ->
                                    if (v.all { it.isDigit() || it == ':' })
                                        rows = rows.mapIndexed { i, r -> if (i == index) r.copy(open = v.take(5)) else r }
                                },
                                enabled = row.active,
                                singleLine = true,
                                label = { Text("Ouvre") },
                                modifier = Modifier.width(96.dp),
                            )
                            OutlinedTextField(
                                value = row.close,
                                onValueChange = { v ->
                                    if (v.all { it.isDigit() || it == ':' })
                                        rows = rows.mapIndexed { i, r -> if (i == index) r.copy(close = v.take(5)) else r }
                                },
                                enabled = row.active,
                                singleLine = true,
                                label = { Text("Ferme") },
                                modifier = Modifier.width(96.dp),
                            )
                        }
                    }
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Only marks the local rows inactive; nothing reaches the server until the
                        // save button is pressed.
                        TextButton(onClick = {
                            rows = rows.map { it.copy(active = false) }
                        }) { Text("Tout fermer") }
                        // Only active rows are checked, and opening must be strictly before
                        // closing. This rejects equal times and overnight ranges such as
                        // 22:00–02:00 (1320 >= 120), and the toast names the first bad day.
                        Button(onClick = {
                            val active = rows.filter { it.active }
                            val invalid = active.find {
                                val o = parseTime(it.open); val c = parseTime(it.close)
                                o == null || c == null || o >= c
                            }
                            if (invalid != null) {
                                Toast.makeText(context, "Horaires invalides pour ${invalid.label}", Toast.LENGTH_SHORT).show()
                                // Leaves the click handler without sending anything.
                                return@Button
                            }
                            val request = StoreHoursRequest(
                                active.map {
                                    // Both parses are non-null here because any active row that
                                    // failed to parse stopped the handler above. Inactive days are
                                    // left out of the request.
                                    StoreHour(weekday = it.weekday, openMinutes = parseTime(it.open)!!, closeMinutes = parseTime(it.close)!!)
                                },
                            )
                            scope.launch { saveStoreHours(api, request, context, storeState) }
                        }) { HoursButtonLabel(rowsState) }
                    }
                }
            }

            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Position du commerce (pour la livraison)", style = MaterialTheme.typography.titleMedium)
                    Text(
                        when {
                            // A store counts as positioned when lat is set, and the coordinates
                            // are shown with 4 decimals.
                            s.lat != null -> "Positionnée : ${"%.4f".format(s.lat)}, ${"%.4f".format(s.lon)}"
                            else -> "Aucune position — les clients ne peuvent pas encore commander."
                        },
                        color = if (s.lat != null) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Text(
                        "Tapez votre adresse librement (ex. « 44 avenue de l'école Ngaliema ») puis choisissez la suggestion exacte : la position sert au calcul des frais de livraison.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    OutlinedTextField(
                        value = positionQuery,
                        onValueChange = { positionQuery = it },
                        label = { Text("Adresse du commerce") },
                        placeholder = { Text("Ex. 44 avenue de l'école, Ngaliema") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                    )
                    if (positionSearching) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                    // Uses the same 3-character threshold as the search effect, so the hint
                    // appears only after a real search has returned nothing.
                    if (!positionSearching && positionQuery.trim().length >= 3 && positionResults.isEmpty()) {
                        Text(
                            "Aucune suggestion — précisez l'avenue ou le quartier.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Each suggestion hands the place, together with the query and result holders,
                    // to setPlace inside a coroutine.
                    positionResults.forEach { place ->
                        TextButton(
                            onClick = {
                                scope.launch {
                                    setPlace(api, place, context, storeState, positionQueryState, positionResultsState)
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                        ) { PlaceSearchLabel(place) }
                    }
                }
            }

        }
        Spacer(Modifier.weight(1f))
        // Outside the s != null block, so logout stays reachable even when the store failed to
        // load.
        Button(
            onClick = ctx.onLogout,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.errorContainer, contentColor = MaterialTheme.colorScheme.onErrorContainer),
        ) { Text("Se déconnecter") }
    }
}

/** Carte d'identité du commerce : nom, type, téléphone, adresse et note des clients. */
@Composable
private fun StoreIdentityContent(store: StoreDto) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(store.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        // Maps the API type string to its StoreType label and shows the raw string when no entry
        // matches.
        Text(StoreType.entries.find { it.api == store.type }?.label ?: store.type, color = MaterialTheme.colorScheme.onSurfaceVariant)
        store.phone?.let { Text(it) }
        Text(store.address ?: "Adresse non renseignée")
        // A null average means no reviews, and the count is shown only next to an average.
        Text(store.rating.average?.let { "$it ★ (${store.rating.count} avis)" } ?: "Pas encore d'avis")
    }
}
