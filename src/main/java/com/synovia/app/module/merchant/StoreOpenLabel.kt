/*
 * Shows the store's open state as one of two French status words.
 */
package com.synovia.app.module.merchant

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.synovia.app.network.StoreDto

@Composable
internal fun StoreOpenLabel(s: StoreDto) {
    Text(if (s.isOpen) "Ouvert" else "Fermé")
}
