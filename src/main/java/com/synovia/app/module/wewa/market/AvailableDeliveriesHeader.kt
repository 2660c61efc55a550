/*
 * Draws the heading of the available deliveries section as a lazy list item, in semibold medium
 * title style.
 */
package com.synovia.app.module.wewa.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val availableDeliveriesHeader: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "Disponibles",
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleMedium
    )
}
