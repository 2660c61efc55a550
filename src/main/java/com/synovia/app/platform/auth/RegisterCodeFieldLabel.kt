/*
 * Holds a composable lambda that renders a registration field label asking for a six-digit code.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val RegisterCodeFieldLabel: (@Composable () -> Unit) = { Text("Code à 6 chiffres") }
