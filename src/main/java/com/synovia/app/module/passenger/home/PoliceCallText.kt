/*
 * Renders the police call label with the given number shown in parentheses after it.
 */
package com.synovia.app.module.passenger.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.PoliceCallText(policeNumber: String) {
    Text("Appeler la police ($policeNumber)")
}
