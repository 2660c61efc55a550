/*
 * Fills a city dropdown with one item per CITIES entry; a click stores the name, clears the
 * commune and closes the menu through the caller's shared states.
 */
package com.synovia.app.platform.auth

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.CityDropdownItems(
    city: MutableState<String>,
    commune: MutableState<String>,
    cityExpanded: MutableState<Boolean>
) {
    // Only the first component of each entry is shown and stored.
    CITIES.forEach { (cityName, _) ->
        DropdownMenuItem(
            text = { CityItemText(cityName) },
            onClick = {
                city.value = cityName
                // A new city invalidates the previously chosen commune
                commune.value = ""
                cityExpanded.value = false
            }
        )
    }
}
