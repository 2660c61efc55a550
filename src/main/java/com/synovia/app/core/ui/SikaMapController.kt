/*
 * Draws a trip on a MapLibre map from five GeoJSON sources: the route line, the wewa points, the
 * active wewa, the pickup and the destination. Each public setter copies one field into an
 * immutable RenderState and then pushes all sources again through render(). onStyleLoaded() must
 * run first, once the given style is loaded. It creates the sources and layers, sets ready,
 * replays setter calls queued before that, and renders. fitBounds() only moves the camera and
 * reads no render state.
 */
package com.synovia.app.core.ui

import com.synovia.app.network.LatLng
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

/**
 * Gestionnaire imperatif des sources/layers MapLibre pour les cartes Sika.
 *
 * A appeler avec onStyleLoaded() une fois le style charge :
 *  - Prepare 5 GeoJsonSource (route, wewas, active, pickup, dest)
 *  - Prepare leurs layers stylises (une ligne, des cercles et leurs labels)
 *  - Expose des setters imperatifs qui mettent a jour l'etat puis les sources via setGeoJson
 *
 * Les appels recus tant que `ready=false` (style en cours de load) sont mis
 * en attente puis rejoues dans onStyleLoaded.
 */
class SikaMapController(
    private val map: MapLibreMap,
    private val style: Style,
) {
    /**
     * Assigned only in setupLayers(). render() reads them only once ready is true, so these
     * lateinit fields are never read before onStyleLoaded() has run.
     */
    private lateinit var routeSource: GeoJsonSource
    private lateinit var wewaSource: GeoJsonSource
    private lateinit var activeSource: GeoJsonSource
    private lateinit var pickupSource: GeoJsonSource
    private lateinit var destSource: GeoJsonSource

    /**
     * Set to true after setupLayers() in onStyleLoaded() and never reset. It gates mutate(),
     * render() and fitBounds().
     */
    private var ready = false
    /**
     * Setter calls received before the style is ready, kept in arrival order so the last value for
     * each field wins on replay.
     */
    private val pending = mutableListOf<() -> Unit>()

    // Etat cumule : on fusionne tous les changements et on applique un render
    // complet apres chaque mutation.
    data class RenderState(
        val route: List<LatLng> = emptyList(),
        val wewas: List<LatLng> = emptyList(),
        val active: LatLng? = null,
        val pickup: LatLng? = null,
        val dest: LatLng? = null,
    ) {
        companion object {
            /**
             * Every field is empty or null, so the first render clears all five sources.
             */
            val EMPTY = RenderState()
        }
    }

    /**
     * Replaced, never changed in place. Each setter swaps in a copy with one field changed, so the
     * other four fields keep their values.
     */
    private var renderState: RenderState = RenderState.EMPTY

    // Couleurs Sika : line bleu / wewa orange / active vert / pickup vert fonce / dest rouge
    private val routeColor = "#1E88E5"
    private val wewaColor = "#F9A51A"
    private val activeColor = "#16A34A"
    private val pickupColor = "#2E7D32"
    private val destColor = "#D32F2F"

    fun onStyleLoaded() {
        setupLayers()
        // ready must be true before the replay. Otherwise each replayed mutate() would only queue
        // itself again instead of applying its change.
        ready = true
        pending.forEach { it() }
        pending.clear()
        // Renders even when nothing was queued, so the sources receive the initial empty state.
        render()
    }

    private fun setupLayers() {
        // Each source starts with an empty collection. These ids are the ones the layers below
        // name as their source.
        routeSource = GeoJsonSource("src-route", emptyCollection())
        wewaSource = GeoJsonSource("src-wewas", emptyCollection())
        activeSource = GeoJsonSource("src-active", emptyCollection())
        pickupSource = GeoJsonSource("src-pickup", emptyCollection())
        destSource = GeoJsonSource("src-dest", emptyCollection())

        // Sources must be in the style before any layer that refers to them is added.
        style.addSource(routeSource)
        style.addSource(wewaSource)
        style.addSource(activeSource)
        style.addSource(pickupSource)
        style.addSource(destSource)

        // Polyline de route
        style.addLayer(
            LineLayer("layer-route", "src-route").withProperties(
                PropertyFactory.lineColor(routeColor),
                PropertyFactory.lineWidth(5f),
                PropertyFactory.lineOpacity(0.85f),
                PropertyFactory.lineCap(org.maplibre.android.style.layers.Property.LINE_CAP_ROUND),
                PropertyFactory.lineJoin(org.maplibre.android.style.layers.Property.LINE_JOIN_ROUND),
            ),
        )

        // Wewas — petit cercle blanc avec contour orange
        style.addLayer(
            CircleLayer("layer-wewas", "src-wewas").withProperties(
                PropertyFactory.circleColor("#FFFFFF"),
                PropertyFactory.circleRadius(8f),
                PropertyFactory.circleStrokeColor(wewaColor),
                PropertyFactory.circleStrokeWidth(4f),
            ),
        )
        // Label "W" lisible
        style.addLayer(
            SymbolLayer("layer-wewas-label", "src-wewas").withProperties(
                PropertyFactory.textField("W"),
                PropertyFactory.textColor(wewaColor),
                PropertyFactory.textSize(10f),
                PropertyFactory.textIgnorePlacement(true),
                PropertyFactory.textAllowOverlap(true),
            ),
        )

        // Position du wewa actif
        style.addLayer(
            CircleLayer("layer-active", "src-active").withProperties(
                PropertyFactory.circleColor(activeColor),
                PropertyFactory.circleRadius(11f),
                PropertyFactory.circleStrokeColor("#FFFFFF"),
                PropertyFactory.circleStrokeWidth(4f),
            ),
        )
        // Each label is added right after its circle, and layers draw in the order they are added.
        // So each letter sits on its circle, and the route line stays under every marker.
        style.addLayer(
            SymbolLayer("layer-active-label", "src-active").withProperties(
                PropertyFactory.textField("W"),
                PropertyFactory.textColor("#FFFFFF"),
                PropertyFactory.textSize(11f),
                PropertyFactory.textIgnorePlacement(true),
                PropertyFactory.textAllowOverlap(true),
            ),
        )

        // Pickup
        style.addLayer(
            CircleLayer("layer-pickup", "src-pickup").withProperties(
                PropertyFactory.circleColor(pickupColor),
                PropertyFactory.circleRadius(9f),
                PropertyFactory.circleStrokeColor("#FFFFFF"),
                PropertyFactory.circleStrokeWidth(3f),
            ),
        )
        // Ignoring placement and allowing overlap keeps the letter visible when markers crowd each
        // other, for example when pickup and destination are at the same spot.
        style.addLayer(
            SymbolLayer("layer-pickup-label", "src-pickup").withProperties(
                PropertyFactory.textField("D"),
                PropertyFactory.textColor("#FFFFFF"),
                PropertyFactory.textSize(11f),
                PropertyFactory.textIgnorePlacement(true),
                PropertyFactory.textAllowOverlap(true),
            ),
        )

        // Destination
        style.addLayer(
            CircleLayer("layer-dest", "src-dest").withProperties(
                PropertyFactory.circleColor(destColor),
                PropertyFactory.circleRadius(9f),
                PropertyFactory.circleStrokeColor("#FFFFFF"),
                PropertyFactory.circleStrokeWidth(3f),
            ),
        )
        // The destination pair is added last, so it draws above all other markers.
        style.addLayer(
            SymbolLayer("layer-dest-label", "src-dest").withProperties(
                PropertyFactory.textField("A"),
                PropertyFactory.textColor("#FFFFFF"),
                PropertyFactory.textSize(11f),
                PropertyFactory.textIgnorePlacement(true),
                PropertyFactory.textAllowOverlap(true),
            ),
        )
    }

    // --- API publique ---

    fun updateRoute(path: List<LatLng>) = mutate { renderState = renderState.copy(route = path) }
    fun updateWewas(points: List<LatLng>) = mutate { renderState = renderState.copy(wewas = points) }
    /**
     * A null value clears that marker, because pointFeature() returns an empty collection for it.
     */
    fun updateActive(p: LatLng?) = mutate { renderState = renderState.copy(active = p) }
    fun setPickup(p: LatLng?) = mutate { renderState = renderState.copy(pickup = p) }
    fun setDestination(p: LatLng?) = mutate { renderState = renderState.copy(dest = p) }

    /**
     * fn is the state change. A deferred call is wrapped so that on replay it passes through this
     * ready check again rather than running fn directly.
     */
    private fun mutate(fn: () -> Unit) {
        if (!ready) {
            // For example, updateActive(a) then updateActive(b) before loading are both queued and
            // replayed in that order, which leaves b.
            pending.add { mutate(fn) }
            return
        }
        fn()
        render()
    }

    /**
     * Rewrites all five sources on every call, even those whose field did not change.
     */
    private fun render() {
        if (!ready) return
        val s = renderState
        routeSource.setGeoJson(routeFeature(s.route))
        wewaSource.setGeoJson(pointsFeature(s.wewas))
        activeSource.setGeoJson(pointFeature(s.active))
        pickupSource.setGeoJson(pointFeature(s.pickup))
        destSource.setGeoJson(pointFeature(s.dest))
    }

    /**
     * Unlike the setters, a call made before the style is ready, or with an empty path, is dropped
     * rather than queued.
     */
    fun fitBounds(path: List<LatLng>) {
        if (!ready || path.isEmpty()) return
        // Converts to MapLibre's own LatLng type, which the bounds builder and camera factories
        // take.
        val points = path.map { org.maplibre.android.geometry.LatLng(it.lat, it.lon) }
        // A single point gives no area to fit, so the camera centers on it at zoom 14.
        if (points.size == 1) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(points[0], 14.0))
        } else {
            val bounds = LatLngBounds.Builder().includes(points).build()
            // Fits every point with 90 pixels of padding on each side.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 90))
        }
    }

    // --- Helpers GeoJSON ---

    private fun routeFeature(path: List<LatLng>): FeatureCollection {
        // A GeoJSON LineString needs at least two positions, so a path of zero or one point clears
        // the route line.
        if (path.size < 2) return emptyCollection()
        // GeoJSON puts longitude first, so lon comes before lat.
        val pts = path.map { Point.fromLngLat(it.lon, it.lat) }
        return FeatureCollection.fromFeatures(
            listOf(Feature.fromGeometry(LineString.fromLngLats(pts))),
        )
    }

    private fun pointsFeature(points: List<LatLng>): FeatureCollection {
        // One Point feature per wewa. An empty list yields an empty collection, which clears the
        // layer.
        val feats = points.map { p ->
            Feature.fromGeometry(Point.fromLngLat(p.lon, p.lat))
        }
        return FeatureCollection.fromFeatures(feats)
    }

    private fun pointFeature(p: LatLng?): FeatureCollection {
        if (p == null) return emptyCollection()
        return FeatureCollection.fromFeatures(
            listOf(Feature.fromGeometry(Point.fromLngLat(p.lon, p.lat))),
        )
    }

    /**
     * Used both for the initial content of each source and to clear a source.
     */
    private fun emptyCollection(): FeatureCollection =
        FeatureCollection.fromFeatures(emptyList<Feature>())
}
