// Stand-in for MapLibre's Android SDK, whose native renderer cannot load here (stubs/maplibre, see README).
// Only the members the app calls; the style loads at once and nothing is drawn.
package org.maplibre.android.geometry

data class LatLng(val latitude: Double, val longitude: Double)
