/*
 * Supplies the row-scoped label text, such as for a button, for accepting a delivery.
 */
package com.synovia.app.module.wewa.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val acceptDeliveryLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Accepter la livraison")
}
