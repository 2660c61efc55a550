/*
 * Holds a composable lambda that renders a phone placeholder with a sample full number, prefix
 * included.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val PhonePlaceholder: (@Composable () -> Unit) = { Text("+243123456789") }
