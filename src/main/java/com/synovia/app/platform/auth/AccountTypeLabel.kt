/*
 * Holds a composable lambda that renders the fixed French account-type label text.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val AccountTypeLabel: (@Composable () -> Unit) = { Text("Type de compte") }
