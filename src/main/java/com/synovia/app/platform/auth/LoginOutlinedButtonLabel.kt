/*
 * Holds a RowScope composable lambda that shows the login text with the onSurface color and
 * titleMedium style, both read from the enclosing MaterialTheme.
 */
package com.synovia.app.platform.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val LoginOutlinedButtonLabel: (@Composable RowScope.() -> Unit) = { Text("Se connecter", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium) }
