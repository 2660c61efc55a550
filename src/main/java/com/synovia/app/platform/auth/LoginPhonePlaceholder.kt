/*
 * Holds a composable lambda that renders the login phone placeholder, which shows an example
 * prefix.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val LoginPhonePlaceholder: (@Composable () -> Unit) = { Text("Téléphone (ex : +243…)") }
