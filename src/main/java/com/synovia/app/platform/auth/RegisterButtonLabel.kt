/*
 * Holds a RowScope composable lambda, suited to button content slots, that shows the register text
 * in the enclosing MaterialTheme's titleMedium typography style.
 */
package com.synovia.app.platform.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val RegisterButtonLabel: (@Composable RowScope.() -> Unit) = { Text("S'inscrire", style = MaterialTheme.typography.titleMedium) }
