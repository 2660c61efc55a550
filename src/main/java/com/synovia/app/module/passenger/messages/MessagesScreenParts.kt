/*
 * Holds two composable lambdas with fixed French text: a padded notice for an empty ride list and
 * a short label for row-based slots.
 */
package com.synovia.app.module.passenger.messages

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object MessagesScreenParts {
    /**
     * The ColumnScope receiver limits calls to inside a Column; colour and text style come from
     * the current MaterialTheme at composition.
     */
    internal val noRides: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "Aucune course pour l'instant.\nDès qu'une course est active ou terminée, son fil de discussion apparaît ici.",
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    /**
     * A RowScope receiver matches the content parameter of a Material 3 Button and similar row
     * slots.
     */
    internal val openLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Ouvrir")
    }
}
