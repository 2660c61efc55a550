package com.synovia.app.module.business

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Libellé du texte du champ Commune. */
 class CommuneFieldLabel(private val label: String) {
    /**
     * The label is fixed at construction and never changes for this instance.
     */
    @Composable
    operator fun invoke() {
        Text(label)
    }
}
