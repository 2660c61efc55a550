// Stand-in for MapLibre's Android SDK, whose native renderer cannot load here (stubs/maplibre, see README).
// Only the members the app calls; the style loads at once and nothing is drawn.
package org.maplibre.android.maps

import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.sources.GeoJsonSource

class Style(val uri: String?) {
    val sources = linkedMapOf<String, GeoJsonSource>()
    val layers = linkedMapOf<String, Layer>()

    fun addSource(source: GeoJsonSource) {
        sources[source.id] = source
    }

    fun addLayer(layer: Layer) {
        layers[layer.id] = layer
    }

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    class Builder {
        var uri: String? = null
            private set

        fun fromUri(uri: String): Builder = apply { this.uri = uri }
    }
}
