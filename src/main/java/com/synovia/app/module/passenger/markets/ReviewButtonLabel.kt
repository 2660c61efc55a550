package com.synovia.app.module.passenger.markets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Label of the review submit button, reflecting whether a send is in progress. */
class ReviewButtonLabel(private val busy: MutableState<Boolean>) {
    @Composable
    fun RowScope.Label() {
        // Reads busy.value, so the label recomposes whenever the send starts or finishes.
        Text(if (busy.value) "Envoi…" else "Envoyer l'avis")
    }
}
