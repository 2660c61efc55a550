/*
 * Holds a RowScope composable lambda, suited to button content slots, that shows the login text.
 */
package com.synovia.app.platform.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val LoginButtonLabel: (@Composable RowScope.() -> Unit) = { Text("Se connecter") }
