/*
 * Lists the given communes for the current city as dropdown items; a click stores the commune name
 * and closes the menu.
 */
package com.synovia.app.platform.auth

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.CommuneDropdownItems(
    communesForCity: List<Pair<String, String>>,
    commune: MutableState<String>,
    communeExpanded: MutableState<Boolean>
) {
    // Only the first component of each pair is used, and an empty list gives an empty menu.
    communesForCity.forEach { (name, _) ->
        DropdownMenuItem(
            text = { CommuneItemText(name) },
            onClick = {
                commune.value = name
                communeExpanded.value = false
            }
        )
    }
}
