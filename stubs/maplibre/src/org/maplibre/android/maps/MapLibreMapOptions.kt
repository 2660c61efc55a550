// Stand-in for MapLibre's Android SDK, whose native renderer cannot load here (stubs/maplibre, see README).
// Only the members the app calls; the style loads at once and nothing is drawn.
package org.maplibre.android.maps

import org.maplibre.android.camera.CameraPosition

class MapLibreMapOptions {
    var camera: CameraPosition? = null
        private set

    fun camera(cameraPosition: CameraPosition): MapLibreMapOptions = apply { camera = cameraPosition }
}
