/*
 * Shows one commune suggestion as plain text, using only the commune's name.
 */
package com.synovia.app.module.business

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.synovia.app.network.Commune

/** Libellé d’une suggestion de commune. */
 class CommuneFieldItemLabel(private val commune: Commune) {
    @Composable
    operator fun invoke() {
        Text(commune.name)
    }
}
