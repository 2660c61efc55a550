/*
 * Holds a composable lambda that renders the full-address label asking for street, number and
 * landmark.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val FullAddressFieldLabel: (@Composable () -> Unit) = { Text("Adresse complète (avenue, n°, repère…)") }
