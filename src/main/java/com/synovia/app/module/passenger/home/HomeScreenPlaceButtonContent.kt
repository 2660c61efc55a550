/*
 * Builds the label for a place search result: the name, then the commune and distance when
 * present, joined by " · " and limited to two lines.
 */
package com.synovia.app.module.passenger.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.synovia.app.network.PlaceSearch

internal class HomeScreenPlaceButtonContent(
    private val place: PlaceSearch
) {

    @Composable
    operator fun invoke(
        rowScope: RowScope,
    ) {
        val text =
            buildString {
                append(place.name)
                place.commune?.let {
                    append(" · $it")
                }
                // A null, zero or negative distance is left out. For example, 3.456 appends " ·
                // 3.5 km", using the default locale's decimal separator.
                place.distanceKm?.takeIf {
                    it > 0
                }?.let {
                    append(" · ${"%.1f".format(it)} km")
                }
            }
        androidx.compose.material3.Text(text, maxLines = 2)
    }

}
