/*
 * Holds a composable lambda that draws the filled date-range icon, tinted with the enclosing
 * MaterialTheme's primary color and described in French for screen readers.
 */
package com.synovia.app.platform.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal val DatePickerIcon: (@Composable () -> Unit) = { Icon(Icons.Filled.DateRange, contentDescription = "Choisir la date", tint = MaterialTheme.colorScheme.primary) }
