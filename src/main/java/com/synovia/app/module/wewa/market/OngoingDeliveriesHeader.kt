/*
 * Draws the heading of the driver's ongoing deliveries as a lazy list item, in semibold medium
 * title style tinted with the theme's primary colour.
 */
package com.synovia.app.module.wewa.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val ongoingDeliveriesHeader: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "Mes livraisons en cours",
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleMedium
    )
}
