/*
 * Holds a composable lambda that renders the fixed French city field label.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val CityFieldLabel: (@Composable () -> Unit) = { Text("Ville") }
