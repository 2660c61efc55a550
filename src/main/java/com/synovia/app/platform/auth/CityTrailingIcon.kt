/*
 * Draws the city field's exposed-dropdown arrow, whose direction follows the shared expanded state
 * and updates when that state changes.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CityTrailingIcon(cityExpanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(cityExpanded.value)
}
