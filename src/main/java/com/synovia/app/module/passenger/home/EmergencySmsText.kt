/*
 * Renders the label for sending the position by SMS and names the recipient when known.
 */
package com.synovia.app.module.passenger.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.EmergencySmsText(emergencyName: String?) {
    // A null name leaves the label as it is, and "X" appends " à X".
    Text("Envoyer ma position par SMS${emergencyName?.let { " à $it" }.orEmpty()}")
}
