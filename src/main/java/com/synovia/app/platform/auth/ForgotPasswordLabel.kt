/*
 * Holds a RowScope composable lambda, suited to button content slots, that shows the
 * forgot-password text in the enclosing MaterialTheme's secondary color.
 */
package com.synovia.app.platform.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ForgotPasswordLabel: (@Composable RowScope.() -> Unit) = { Text("Mot de passe oublié ?", color = MaterialTheme.colorScheme.secondary) }
