/*
 * Holds a composable lambda that renders the email field label, whose text marks the field as
 * required.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val EmailFieldLabel: (@Composable () -> Unit) = { Text("Email (obligatoire)") }
