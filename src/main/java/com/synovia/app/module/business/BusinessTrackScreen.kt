/*
 * Shows the status of a B2B delivery looked up by tracking number, and lets the user rate the
 * courier or open a dispute for a known shipment. loadTrack fetches a B2bTrackResult from SikaApi
 * into Compose state, and the screen redraws from that state. The rating and dispute cards appear
 * only once a result exists and shipmentId is non-null. They call the API with shipmentId, not
 * with the tracking number. All three actions share the message and error texts shown at the
 * bottom.
 */
package com.synovia.app.module.business

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.synovia.app.core.time.RelativeTime
import com.synovia.app.network.B2bTrackResult
import com.synovia.app.network.OpenDisputeRequest
import com.synovia.app.network.RateShipmentRequest
import com.synovia.app.network.SikaApi
import com.synovia.app.network.toUserMessage
import kotlinx.coroutines.launch

/**
 * Formats with a grouping separator taken from the default locale, so 12500 becomes "12,500 FC"
 * under an English locale.
 */
private fun Int.fmtFc(): String = "%,d FC".format(this)

/**
 * Suivi d'une livraison B2B : statut, adresses, frais et preuve de livraison,
 * avec évaluation et ouverture de litige quand l'envoi est connu.
 */
@Composable
fun BusinessTrackScreen(api: SikaApi, initialTracking: String?, shipmentId: String?) {
    // Coroutines launched from clicks belong to this composition and are cancelled when the screen
    // leaves it.
    val scope = rememberCoroutineScope()
    // A null initialTracking becomes "", which the automatic search below skips.
    var tracking by rememberSaveable { mutableStateOf(initialTracking ?: "") }
    // Plain remember, so the result is lost on recreation. The saved tracking value and
    // LaunchedEffect(Unit) then fetch it again.
    var result by remember { mutableStateOf<B2bTrackResult?>(null) }
    var loading by remember { mutableStateOf(false) }
    // Defaults to 5, so sending a rating without tapping a star sends 5.
    var score by rememberSaveable { mutableIntStateOf(5) }
    var comment by rememberSaveable { mutableStateOf("") }
    var disputeComment by rememberSaveable { mutableStateOf("") }
    // loadTrack clears both message and error. The rating and dispute actions clear only message
    // before their call.
    var message by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // A blank number returns without touching any state. On failure, result keeps its previous
    // value, so an older track stays on screen next to the error.
    suspend fun loadTrack(trackingNumber: String) {
        if (trackingNumber.isBlank()) return
        loading = true
        message = null
        error = null
        try {
            result = api.b2bTrack(trackingNumber)
        } catch (e: Exception) {
            error = e.toUserMessage("Erreur réseau")
        } finally {
            // Runs on success, on exception and on cancellation, so the spinner never stays on
            // after a call ends.
            loading = false
        }
    }

    // Recherche automatique si un numéro est déjà renseigné.
    LaunchedEffect(Unit) { if (tracking.isNotBlank()) loadTrack(tracking) }

    // verticalScroll comes before padding, so the 16dp padding scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Suivi de livraison", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)

        Text("Numéro de suivi", style = MaterialTheme.typography.labelLarge)
        OutlinedTextField(
            value = tracking,
            onValueChange = { tracking = it },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // The click sends the trimmed number, so "  AB12 " is looked up as "AB12". The automatic
        // search passes tracking untrimmed.
        Button(
            onClick = {
                scope.launch { loadTrack(tracking.trim()) }
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Suivre") }

        if (loading) CircularProgressIndicator()

        // Everything inside this block, including rating and dispute, is drawn only after a
        // successful lookup.
        result?.let { track ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("N° ${track.trackingNumber}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    // When the label lookup yields null, the raw status code is shown.
                    Text("Statut : ${B2B_STATUS_LABELS[track.status] ?: track.status}")
                    Text("De : ${track.pickupLabel ?: "—"}")
                    // The contact name is appended in parentheses only when present. With neither
                    // label nor contact, the line reads "À : —".
                    Text("À : ${track.deliveryLabel ?: "—"}${track.deliveryContactName?.let { " ($it)" } ?: ""}")
                    Text("Frais livraison : ${track.deliveryFeeFc.fmtFc()}")
                    // Étapes datées : création, prise en charge puis livraison.
                    Text("Créée : ${RelativeTime.format(track.createdAt)}")
                    // Each dated step appears only when its timestamp is set, so an undelivered
                    // parcel shows only the creation time and possibly the pickup time.
                    track.pickedUpAt?.let { Text("Colis récupéré : ${RelativeTime.format(it)}") }
                    track.deliveredAt?.let { Text("Livrée : ${RelativeTime.format(it)}") }
                    // Preuve de livraison : l'URL de la photo est affichée en texte.
                    if (track.hasProof) {
                        Text("Preuve de livraison disponible ✔")
                        // The URL line needs both hasProof and a non-null proofPhotoUrl.
                        track.proofPhotoUrl?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    }
                }
            }

            // Rating and dispute need shipmentId. A screen opened with only a tracking number
            // shows just the track card.
            if (shipmentId != null) {
                // State is hoisted here, so score and comment live in the saveable variables above
                // and survive recreation.
                RatingCard(
                    shipmentId = shipmentId,
                    score = score,
                    comment = comment,
                    onScore = { score = it },
                    onComment = { comment = it },
                    onRate = {
                        scope.launch {
                            message = null
                            try {
                                api.rateB2bShipment(
                                    shipmentId,
                                    RateShipmentRequest(score, comment.trim().ifBlank { null }),
                                )
                                // The score and comment are not reset after success, so another
                                // tap sends the same rating again.
                                message = "Merci pour votre évaluation."
                            } catch (e: Exception) {
                                // Uses the exception's raw message, unlike loadTrack, which goes
                                // through toUserMessage.
                                error = e.message ?: "Erreur"
                            }
                        }
                    },
                )

                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Ouvrir un litige", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        OutlinedTextField(
                            value = disputeComment,
                            onValueChange = { disputeComment = it },
                            label = { Text("Motif (optionnel)") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Button(
                            onClick = {
                                scope.launch {
                                    message = null
                                    try {
                                        // The category is always "DAMAGE" and the list is always
                                        // empty. Only the reason text varies, trimmed or null when
                                        // blank.
                                        api.openB2bDispute(
                                            shipmentId,
                                            OpenDisputeRequest(
                                                "DAMAGE",
                                                emptyList(),
                                                disputeComment.trim().ifBlank { null },
                                            ),
                                        )
                                        message = "Litige ouvert, le wewa a 4 h pour répondre."
                                    } catch (e: Exception) {
                                        error = e.message ?: "Erreur"
                                    }
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Signaler un problème") }
                    }
                }
            }
        }

        // Message and error can both show at once, since the rating and dispute actions do not
        // clear error.
        message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

/**
 * Draws five stars, with star i filled when i is at most score, so a score of 3 shows ★★★☆☆. Taps
 * and text edits only call back to the caller, which owns the state and the send action.
 */
@Composable
private fun RatingCard(
    shipmentId: String,
    score: Int,
    comment: String,
    onScore: (Int) -> Unit,
    onComment: (String) -> Unit,
    onRate: () -> Unit,
) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Évaluer le wewa", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (i in 1..5) {
                    TextButton(onClick = { onScore(i) }) { Text(if (i <= score) "★" else "☆") }
                }
            }
            OutlinedTextField(
                value = comment,
                onValueChange = onComment,
                label = { Text("Commentaire (optionnel)") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Button(onClick = onRate, modifier = Modifier.fillMaxWidth()) {
                Text("Envoyer mon évaluation")
            }
        }
    }
}
