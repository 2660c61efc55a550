// Stand-in for MapLibre's Android SDK, whose native renderer cannot load here (stubs/maplibre, see README).
// Only the members the app calls; the style loads at once and nothing is drawn.
package org.maplibre.android.maps

import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate

class MapLibreMap(var cameraPosition: CameraPosition?) {
    var lastCameraUpdate: CameraUpdate? = null
        private set

    /** No style is fetched: an empty one is ready at once. */
    fun setStyle(builder: Style.Builder, callback: Style.OnStyleLoaded) = callback.onStyleLoaded(Style(builder.uri))

    fun animateCamera(update: CameraUpdate) {
        lastCameraUpdate = update
    }
}
