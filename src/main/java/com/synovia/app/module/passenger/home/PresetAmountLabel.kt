/*
 * Renders a preset amount abbreviated to thousands.
 */
package com.synovia.app.module.passenger.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PresetAmountLabel(
    private val preset: Int,
) {
    @Composable
    operator fun invoke() {
                                // Integer division truncates, so 2500 renders as "2k" and 1999 as
                                // "1k".
                                Text("${preset / 1000}k")
    }
}
