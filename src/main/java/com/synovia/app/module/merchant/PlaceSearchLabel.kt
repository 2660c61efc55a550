/*
 * Shows one place search result on a single line, cut with an ellipsis when too wide.
 */
package com.synovia.app.module.merchant

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.synovia.app.network.PlaceSearch

@Composable
internal fun RowScope.PlaceSearchLabel(search: PlaceSearch) {
    Text(
        text = search.name + (search.commune?.let { " · $it" } ?: ""),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
