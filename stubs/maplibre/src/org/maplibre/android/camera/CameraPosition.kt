// Stand-in for MapLibre's Android SDK, whose native renderer cannot load here (stubs/maplibre, see README).
// Only the members the app calls; the style loads at once and nothing is drawn.
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng

data class CameraPosition(val target: LatLng?, val zoom: Double) {
    class Builder {
        private var target: LatLng? = null
        private var zoom = 0.0

        fun target(target: LatLng): Builder = apply { this.target = target }

        fun zoom(zoom: Double): Builder = apply { this.zoom = zoom }

        fun build() = CameraPosition(target, zoom)
    }
}
