// Stand-in for MapLibre's Android SDK, whose native renderer cannot load here (stubs/maplibre, see README).
// Only the members the app calls; the style loads at once and nothing is drawn.
package org.maplibre.android.style.sources

import org.maplibre.geojson.FeatureCollection

class GeoJsonSource(val id: String, features: FeatureCollection) {
    var features: FeatureCollection = features
        private set

    fun setGeoJson(features: FeatureCollection) {
        this.features = features
    }
}
