/*
 * Holds a composable lambda that renders the fixed French birth-date field label.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val BirthDateFieldLabel: (@Composable () -> Unit) = { Text("Date de naissance") }
