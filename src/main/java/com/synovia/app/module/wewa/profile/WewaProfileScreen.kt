/*
 * Shows a driver profile screen that fetches the driver's record from the API once on entry and
 * then picks one of three views: a spinner, a status card, or an error or registration form. The
 * nested refresh function owns the fetch and writes the three shared state holders, which the when
 * block reads to choose the view. RegistrationCard submits a registration and calls back into
 * refresh on success, so the screen switches to the status card without navigating. The logout
 * button stays at the bottom in every state.
 */
package com.synovia.app.module.wewa.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.synovia.app.network.DriverMe
import com.synovia.app.network.DriverRegisterRequest
import com.synovia.app.network.SikaApi
import com.synovia.app.platform.dashboard.ConsoleContext

import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Wewa driver profile: shows the driver's verification status when the backend
 * reports one, otherwise the registration form.
 */
@Composable
fun WewaProfileScreen(ctx: ConsoleContext) {
    val c = ctx.container
    val scope = rememberCoroutineScope()
    // Null until a fetch succeeds; a failed refresh leaves the previous value in place.
    val me = remember { mutableStateOf<DriverMe?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Starts true and is only ever set to false, so refreshes after the first never bring the
    // spinner back.
    val loading = remember { mutableStateOf(true) }

    // Each call launches a new coroutine in the screen's scope, so the result is written
    // asynchronously and recomposes the screen through the state holders.
    fun refresh() {
        scope.launch {
            try {
                me.value = c.api.driverMe()
                error.value = null
            } catch (e: Exception) {
                // A 404 means no driver profile yet: no message, so the registration form shows.
                error.value = if (e is HttpException && e.code() == 404) null else e.message
            } finally {
                // Runs on success and failure alike, so the spinner always ends once the first
                // fetch finishes.
                loading.value = false
            }
        }
    }

    // The Unit key runs the fetch once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { refresh() }

    Column(
        Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Profil wewa", style = MaterialTheme.typography.headlineSmall)

        // Copied to a local so the else branch receives a smart-cast non-null DriverMe.
        val current = me.value
        when {
            // The spinner shows only while no profile is held; once a profile exists, a running
            // refresh keeps the status card visible.
            current == null && loading.value -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // A failed fetch shows its message instead of the form, so registration is offered
            // only when no error message is set: no profile yet (404), or an exception with a null
            // message.
            current == null -> {
                if (error.value != null) {
                    Text(error.value!!, color = MaterialTheme.colorScheme.error)
                } else {
                    // No driver profile yet: offer registration.
                    RegistrationCard(api = c.api, city = c.citySlug, onRegistered = { refresh() })
                }
            }
            else -> VerifiedStatus(current)
        }

        // The weighted spacer takes the leftover height, pushing the logout button to the bottom
        // of the column.
        Spacer(Modifier.weight(1f))
        Button(
            onClick = ctx.onLogout,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.errorContainer,
                contentColor = MaterialTheme.colorScheme.onErrorContainer,
            ),
        ) { Text("Se déconnecter") }
    }
}

@Composable
private fun VerifiedStatus(me: DriverMe) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                "Statut : ${statusLabel(me.status)}",
                style = MaterialTheme.typography.titleMedium,
            )
            // The moto line appears only when a plate exists; brand and colour are joined only if
            // non-null, e.g. plate "AB12", brand null, colour "rouge" gives "Moto : AB12 · rouge".
            me.motoPlate?.let { Text("Moto : " + listOfNotNull(it, me.motoBrand, me.motoColor).joinToString(" · ")) }
            me.interviewScheduledAt?.let {
                Text("Entretien prévu : $it (${me.interviewVia} × ${me.interviewContact})")
            }
            // Lists one line per document in the order the API returns them.
            for (d in me.documents) {
                Text(
                    "${d.type} : ${docLabel(d.status)}",
                    color = if (d.status == "VERIFIED") MaterialTheme.colorScheme.primary else
                        MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Text("Solde wallet : ${me.walletBalance} FC", color = MaterialTheme.colorScheme.primary,
                 style = MaterialTheme.typography.titleMedium)
            // A null rating shows no reputation line at all, while a zero count or null average
            // shows the "no reviews yet" text.
            me.rating?.let { stats ->
                val average = stats.average
                if (stats.count > 0 && average != null) {
                    // Rounds to one decimal using the default locale, e.g. 4.26 becomes "4.3" or
                    // "4,3".
                    val avg = "%.1f".format(average)
                    Text("Réputation : ★ $avg · ${stats.count} avis client",
                         color = MaterialTheme.colorScheme.primary,
                         style = MaterialTheme.typography.titleMedium)
                } else {
                    Text("Réputation : pas encore d'avis",
                         color = MaterialTheme.colorScheme.primary,
                         style = MaterialTheme.typography.titleMedium)
                }
            }
        }
    }
}

/**
 * Maps known status codes to French labels; any other code is shown raw, so new backend statuses
 * still display.
 */
private fun statusLabel(s: String) = when (s) {
    "PENDING" -> "Dossier en attente de vérification"
    "UNDER_REVIEW" -> "Dossier en cours d'examen"
    "INTERVIEW_SCHEDULED" -> "Entretien planifié"
    "VERIFIED" -> "Vérifié — autorisé à conduire"
    "REJECTED" -> "Rejeté — contactez le support"
    else -> s
}

/**
 * Same fallback as statusLabel: unknown document statuses pass through unchanged.
 */
private fun docLabel(s: String) = when (s) {
    "PENDING" -> "en attente"
    "VERIFIED" -> "vérifié"
    "REJECTED" -> "rejeté"
    else -> s
}

@Composable
private fun RegistrationCard(api: SikaApi, city: String, onRegistered: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The saveable text fields survive configuration changes, but busy and err use plain remember
    // and reset.
    val plate = rememberSaveable { mutableStateOf("") }
    val brand = rememberSaveable { mutableStateOf("") }
    val color = rememberSaveable { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }

    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("Inscription conducteur", style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(plate.value, { plate.value = it }, label = { Text("Plaque") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(brand.value, { brand.value = it }, label = { Text("Marque") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(color.value, { color.value = it }, label = { Text("Couleur") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Text(
                "Pièces (permis, carte grise, assurance, photo moto) téléversées plus tard — " +
                    "le dossier sera vérifié par l'équipe Sika puis un entretien WhatsApp sera planifié.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // Cleared at the start of each submit, so only the latest attempt's failure is shown.
            if (err.value != null) Text(err.value!!, color = MaterialTheme.colorScheme.error)
            Button(
                onClick = {
                    busy.value = true; err.value = null
                    scope.launch {
                        try {
                            // The city comes from the container rather than the form, and the
                            // document list is sent empty.
                            api.registerDriver(
                                DriverRegisterRequest(
                                    city,
                                    plate.value,
                                    brand.value,
                                    color.value,
                                    emptyList(),
                                )
                            )
                            // Reached only if the request did not throw; any exception skips the
                            // callback and shows its message.
                            onRegistered()
                        } catch (e: Exception) {
                            // Falls back to a generic network message when the exception carries
                            // no message.
                            err.value = e.message ?: "Erreur réseau"
                        } finally {
                            // Clears busy after success or failure, re-enabling the button and
                            // hiding the spinner.
                            busy.value = false
                        }
                    }
                },
                enabled = plate.value.isNotBlank() && !busy.value,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Envoyer le dossier") }
            if (busy.value) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
        }
    }
}
