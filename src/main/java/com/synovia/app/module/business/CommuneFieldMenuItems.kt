/*
 * Builds the dropdown entries for commune suggestions, one per commune, each labelled by
 * CommuneFieldItemLabel. A click reports the commune through onSelect and then closes the menu by
 * setting the shared expanded state to false.
 */
package com.synovia.app.module.business

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.synovia.app.network.Commune

/** Items du menu déroulant (suggestions) du champ Commune. */
 class CommuneFieldMenuItems(
    private val communes: List<Commune>,
    private val onSelect: (Commune) -> Unit,
    private val expanded: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Items follow list order; an empty list renders no items.
        communes.forEach { commune ->
            DropdownMenuItem(
                text = { CommuneFieldItemLabel(commune)() },
                onClick = {
                    onSelect(commune)
                    expanded.value = false
                },
            )
        }
    }
}
