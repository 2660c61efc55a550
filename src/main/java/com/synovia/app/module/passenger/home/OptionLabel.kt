/*
 * Holds one string and, when invoked as a composable, draws it as plain Text.
 */
package com.synovia.app.module.passenger.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class OptionLabel(
    private val label: String,
) {
    @Composable
    operator fun invoke() {
                    Text(label)
    }
}
