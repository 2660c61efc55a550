/*
 * Renders the call label for the emergency contact and appends the name only when one is given.
 */
package com.synovia.app.module.passenger.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.EmergencyContactCallText(emergencyName: String?) {
    // A null name adds nothing, while "X" gives "(X)" and an empty name still gives " ()".
    Text("Appeler mon contact d'urgence${emergencyName?.let { " ($it)" }.orEmpty()}")
}
