/*
 * Holds a composable lambda that renders the fixed French first-name field label.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val FirstNameFieldLabel: (@Composable () -> Unit) = { Text("Prénom") }
