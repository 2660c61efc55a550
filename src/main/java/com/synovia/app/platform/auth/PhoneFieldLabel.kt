/*
 * Holds a composable lambda that renders the fixed French phone field label.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val PhoneFieldLabel: (@Composable () -> Unit) = { Text("Téléphone") }
