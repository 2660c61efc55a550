/*
 * Holds a composable lambda that shows the birth-date placeholder as a year-month-day pattern.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val BirthDatePlaceholder: (@Composable () -> Unit) = { Text("AAAA-MM-JJ") }
