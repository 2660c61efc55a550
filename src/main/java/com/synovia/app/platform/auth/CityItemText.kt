/*
 * Renders one city name as plain text for a dropdown item.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun CityItemText(name: String) {
    Text(name)
}
