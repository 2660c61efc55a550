/*
 * Stores three composable lambdas as fields, so callers can hand them straight to content slots: a
 * placeholder for text input, a send icon and an empty-thread notice, each with fixed French text.
 */
package com.synovia.app.module.passenger.messages

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ChatScreenParts {
    internal val messagePlaceholder: @Composable () -> Unit = {
        Text(text = "Écrivez à votre wewa…")
    }

    /**
     * The contentDescription is what accessibility services read out, since the icon has no
     * visible label.
     */
    internal val sendIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Envoyer")
    }

    /**
     * The LazyItemScope receiver means this can only be invoked inside a lazy list item block; the
     * newline splits the notice into two lines.
     */
    internal val emptyThread: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Aucun message pour l'instant.\nDiscutez en temps réel avec votre wewa pendant la course.",
            modifier = Modifier.padding(top = 24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
