/*
 * Holds a composable lambda that draws the filled back arrow, with a French content description
 * that screen readers announce.
 */
package com.synovia.app.platform.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val BackIcon: (@Composable () -> Unit) = { Icon(Icons.Filled.ArrowBack, contentDescription = "Retour") }
