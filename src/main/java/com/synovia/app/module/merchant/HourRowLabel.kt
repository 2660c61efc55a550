/*
 * Renders an hour row's label as plain Compose text, unchanged.
 */
package com.synovia.app.module.merchant

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun HourRowLabel(row: HourRow) {
    Text(row.label)
}
