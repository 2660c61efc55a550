package com.synovia.app.platform.auth

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun CityTrailingIcon(cityExpanded: MutableState<Boolean>) {
    // The arrow's orientation follows cityExpanded, so it flips whenever that state changes.
    ExposedDropdownMenuDefaults.TrailingIcon(isCityExpanded(cityExpanded))
}
