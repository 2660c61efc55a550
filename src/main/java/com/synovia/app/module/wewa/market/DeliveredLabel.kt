/*
 * Supplies the row-scoped label text stating that the parcel was delivered to the customer.
 */
package com.synovia.app.module.wewa.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val deliveredLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Colis livré au client")
}
