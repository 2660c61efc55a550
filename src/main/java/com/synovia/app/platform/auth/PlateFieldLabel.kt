/*
 * Holds a composable lambda that renders the fixed French licence-plate field label.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val PlateFieldLabel: (@Composable () -> Unit) = { Text("Plaque d'immatriculation") }
