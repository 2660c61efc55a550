/*
 * Draws a store card body as one clickable row: the store photo beside its name, a location and
 * open-status line, and an optional rating. Tapping the row calls onOpen with the store id through
 * StoreOpenAction. Nothing here holds state, so the card shows whatever StoreDto it was built
 * with.
 */
package com.synovia.app.module.passenger.markets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.synovia.app.network.StoreDto
import com.synovia.app.platform.ui.RemoteImage

internal class StoreCardContent(
    private val onOpen: (String) -> Unit,
    private val store: StoreDto,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier =
                Modifier
                    .padding(12.dp)
                    .clickable(onClick = StoreOpenAction(onOpen, store)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RemoteImage(store.profilePhotoUrl, store.name, Modifier.size(64.dp))
            Column(Modifier.padding(start = 12.dp)) {
                Text(
                    store.name,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    "${store.commune ?: ""} · ${if (store.isOpen) "Ouvert" else "Fermé"}",
                    style = MaterialTheme.typography.bodySmall,
                    color =
                        if (store.isOpen) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.error
                        },
                )
                // The rating line appears only when an average exists, with the rating count shown
                // beside it.
                store.rating.average?.let {
                    Text(
                        "${it} ★ (${store.rating.count})",
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
    }
}
