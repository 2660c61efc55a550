/*
 * Holds a RowScope composable lambda, suited to button content slots, that shows the no-account
 * sign-up prompt in the enclosing MaterialTheme's secondary color.
 */
package com.synovia.app.platform.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val NoAccountRegisterLabel: (@Composable RowScope.() -> Unit) = { Text("Pas de compte ? S'inscrire", color = MaterialTheme.colorScheme.secondary) }
