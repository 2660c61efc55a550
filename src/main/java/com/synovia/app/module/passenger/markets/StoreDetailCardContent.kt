/*
 * Lays out a store's details as a padded column of small texts: commune and open state, today's
 * schedule, a fixed delivery-fee notice and the rating. The schedule and rating lines appear only
 * when their values are non-null.
 */
package com.synovia.app.module.passenger.markets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.synovia.app.network.StoreDto

@Composable
fun ColumnScope.StoreDetailCardContent(dto: StoreDto) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // A null commune leaves the line beginning with the separator, as in " · Ouvert". The open
        // flag picks both the word and the colour: primary when open, error when closed.
        Text(
            text = "${dto.commune ?: ""} · ${if (dto.isOpen) "Ouvert" else "Fermé"}",
            color = if (dto.isOpen) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall
        )
        // When todaySchedule returns null, this line is skipped.
        todaySchedule(dto)?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Text(
            "Frais de livraison dès 2 500 FC · jusqu'à 10 km",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // Without an average rating the whole line is hidden, count included.
        dto.rating.average?.let {
            Text(
                "$it ★ (${dto.rating.count} avis)",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}
