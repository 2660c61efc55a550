/*
 * Holds a composable lambda that renders the fixed French commune field label.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val CommuneFieldLabel: (@Composable () -> Unit) = { Text("Commune") }
