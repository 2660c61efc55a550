/*
 * Renders a full-width clickable card that summarizes the ride phase from plain parameters,
 * holding no state of its own. The status string picks a left caption and a right-side ETA or
 * fallback text. A linear bar shows trip progress, and an optional driver line sits underneath.
 * Taps on the card go straight to onClick.
 */
package com.synovia.app.module.passenger.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Barre de progression compacte de la carte passager.
 * Style : titre + ETA, LinearProgressIndicator + sous-titre optionnel (nom chauffeur).
 *
 * Comportement :
 * - MATCHED   : approche — message "wewa en route", ETA vers le point de rencontre.
 * - IN_PROGRESS : course — "en course", ETA vers l'arrivée.
 * - Fin anticipée proposée (EARLY_END_PROPOSED) : "Arrêt anticipé" + "N min restantes".
 * - ARRIVED   : explicitement "Le wewa vous attend" ; barre pleine.
 */
@Composable
fun RideProgressBar(
    status: String,
    etaMin: Int?,
    /** 0f..1f — fraction de trajet déjà couverte (0 = départ, 1 = arrivée). */
    progress: Float,
    driverName: String?,
    onClick: () -> Unit = {},
) {
    // Any unrecognized status falls to else, which shows the IN_PROGRESS caption with a bare "N
    // min". A null etaMin selects a fallback, and for EARLY_END_PROPOSED and else that fallback is
    // empty, so the right text is blank. For ARRIVED the right text is driverName, so a known name
    // appears both here and in the line below the bar.
    val (leftLabel, rightLabel) = when (status) {
        "MATCHED" -> "Wewa en route vers vous" to (etaMin?.let { "$it min" } ?: "Calcul du trajet…")
        "IN_PROGRESS" -> "Course en cours" to (etaMin?.let { "Arrivée dans $it min" } ?: "En route")
        "EARLY_END_PROPOSED" -> "Arrêt anticipé" to (etaMin?.let { "$it min restantes" } ?: "")
        "ARRIVED" -> "Le wewa vous attend" to (driverName ?: "Au point de rencontre")
        else -> "Course en cours" to (etaMin?.let { "$it min" } ?: "")
    }
    // Progress outside ARRIVED is clamped to 0.05..1 so some fill always shows at departure. For
    // example, 0 draws 0.05, 0.4 stays 0.4 and 1.3 draws 1. ARRIVED ignores the input and always
    // draws a full bar.
    val barProgress = if (status == "ARRIVED") 1f else progress.coerceIn(0.05f, 1f)

    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary),
    ) {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // SpaceBetween pins leftLabel to the start edge and rightLabel to the end edge.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(leftLabel, color = MaterialTheme.colorScheme.onPrimary, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                Text(rightLabel, color = MaterialTheme.colorScheme.onPrimary, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            }
            // The track uses onPrimary at 28% alpha so the unfilled part stays distinguishable on
            // the primary-coloured card.
            LinearProgressIndicator(
                progress = barProgress,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onPrimary,
                trackColor = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.28f),
            )
            // The driver line is added only for a non-null name; an empty string still renders an
            // empty Text.
            if (driverName != null) {
                Text(
                    text = driverName,
                    color = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.9f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
