package com.synovia.app.module.business

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Libellé du bouton « Créer la livraison » (texte dynamique selon l’envoi). */
 class BusinessNewShipmentCreateLabel(
    private val sending: MutableState<Boolean>,
) {
    /**
     * Reading sending.value during composition makes the label switch text as soon as the flag
     * changes.
     */
    @Composable
    operator fun RowScope.invoke() {
        Text(if (sending.value) "Création en cours…" else "Créer la livraison")
    }
}
