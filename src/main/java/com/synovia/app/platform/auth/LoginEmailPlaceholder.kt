/*
 * Holds a composable lambda that renders the fixed French login email placeholder.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val LoginEmailPlaceholder: (@Composable () -> Unit) = { Text("Votre adresse email") }
