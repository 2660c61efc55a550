/*
 * Draws one star of a rating row and colours it according to the current shared rating.
 */
package com.synovia.app.module.passenger.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.RatingStarText(star: Int, rating: MutableState<Int>) {
    Text(
        text = "★",
        style = MaterialTheme.typography.headlineMedium,
        color = if (star <= rating.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
    )
}
