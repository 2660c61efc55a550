package com.synovia.app.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.synovia.app.network.LatLng

/**
 * Centres de ville sur la zone Congo, indexés par slug de ville.
 * Tout slug inconnu retombe sur Kinshasa.
 */
fun cityCenter(citySlug: String): LatLng = when (citySlug) {
    "matadi" -> LatLng(-5.8174, 13.4506)
    "muanda" -> LatLng(-5.9312, 12.3506)
    "bunia"  -> LatLng(1.5596, 30.2522)
    else     -> LatLng(-4.3045, 15.313)    // Kinshasa (default)
}

/**
 * The result is cached per slug and recomputed only when citySlug changes.
 */
@Composable
fun rememberCityCenter(citySlug: String): LatLng = remember(citySlug) { cityCenter(citySlug) }
