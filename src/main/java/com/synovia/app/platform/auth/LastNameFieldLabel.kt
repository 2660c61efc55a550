/*
 * Holds a composable lambda that renders the fixed French last-name field label.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val LastNameFieldLabel: (@Composable () -> Unit) = { Text("Nom") }
