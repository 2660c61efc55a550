/*
 * Shows the name of a reference point as plain text inside a row, with no formatting.
 */
package com.synovia.app.module.passenger.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.synovia.app.network.ReferencePoint

@Composable
internal fun RowScope.PointNameText(point: ReferencePoint) {
    Text(point.name)
}
