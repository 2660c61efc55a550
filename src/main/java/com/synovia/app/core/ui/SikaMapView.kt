package com.synovia.app.core.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.synovia.app.network.LatLng
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.maps.MapLibreMapOptions
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style

/**
 * A vector GL style JSON fetched over the network, so the basemap needs connectivity.
 */
private const val POSITRON_STYLE_URL = "https://basemaps.cartocdn.com/gl/positron-gl-style/style.json"

/** Hosts the MapLibre MapView and hands the ready [SikaMapController] to [onReady]. */
@Composable
fun SikaMapView(
  center: LatLng,
  onReady: (SikaMapController) -> Unit = {},
  modifier: Modifier = Modifier,
) {
  // The camera is fixed at first composition; later center changes do not move it.
  val options = remember {
    // Zoom 14 is the starting level. The user can change it afterwards.
    MapLibreMapOptions().camera(
      CameraPosition.Builder()
        .target(org.maplibre.android.geometry.LatLng(center.lat, center.lon))
        .zoom(14.0)
        .build(),
    )
  }

  AndroidView(
    modifier = modifier.fillMaxSize(),
    factory = { context ->
      MapView(context, options).apply {
        // The map and its style load asynchronously. The factory returns the view before either is
        // ready.
        getMapAsync { map ->
          map.setStyle(Style.Builder().fromUri(POSITRON_STYLE_URL)) {
              style ->
            SikaMapController(map, style)
              .also { controller ->
                controller.onStyleLoaded()
                // onReady runs only after the style has loaded and onStyleLoaded has finished, so
                // callers can add layers and sources right away.
                onReady(controller)
              }
          }
        }
      }
    },
    // Leaving the screen, or the activity's end, destroys the map and frees its renderer.
    onRelease = { it.onDestroy() },
  )
}
