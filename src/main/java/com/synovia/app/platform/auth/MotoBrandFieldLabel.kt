/*
 * Holds a composable lambda that renders the fixed French motorcycle-brand field label.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val MotoBrandFieldLabel: (@Composable () -> Unit) = { Text("Marque de la moto") }
