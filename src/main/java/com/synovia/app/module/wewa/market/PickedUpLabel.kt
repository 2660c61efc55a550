/*
 * Supplies the row-scoped label text stating that the parcel was picked up from the merchant.
 */
package com.synovia.app.module.wewa.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val pickedUpLabel: @Composable RowScope.() -> Unit = {
    Text(text = "J'ai récupéré le colis chez le marchand")
}
