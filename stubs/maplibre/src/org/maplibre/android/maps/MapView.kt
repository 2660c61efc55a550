// Stand-in for MapLibre's Android SDK, whose native renderer cannot load here (stubs/maplibre, see README).
// Only the members the app calls; the style loads at once and nothing is drawn.
package org.maplibre.android.maps

import android.content.Context
import android.widget.FrameLayout

fun interface OnMapReadyCallback {
    fun onMapReady(map: MapLibreMap)
}

/** An empty view; the map is handed over at once. */
class MapView(context: Context, options: MapLibreMapOptions) : FrameLayout(context) {
    private val map = MapLibreMap(options.camera)

    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)

    /** Nothing is drawn, so there is nothing to free. */
    fun onDestroy() {}
}
