/*
 * Reports whether the app holds either location permission and, when it does, gives the device's
 * current coordinates as a LatLng. getFreshFix checks that permission first, then picks the first
 * enabled provider in PROVIDERS order. It reuses that provider's cached position when it is recent
 * enough; otherwise it suspends until one live update arrives on the main looper. The listener is
 * removed either when that update arrives or when the wait is cancelled.
 */
package com.synovia.app.core.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import com.synovia.app.network.LatLng
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/** The device's position, from Android's LocationManager (GPS first, else the network). */
object LocationHelper {
    /**
     * Order matters: GPS is used whenever it is enabled, and the network provider only when GPS is
     * off; an enabled but silent GPS gets no fallback.
     */
    private val PROVIDERS = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)

    /**
     * True when either fine or coarse is granted, so a coarse-only grant still lets getFreshFix go
     * ahead.
     */
    fun hasLocationPermission(context: Context): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * A fix less than 30 s old, or the next one within 10 s; null without the permission, with no
     * provider enabled, or when no fix comes.
     */
    @SuppressLint("MissingPermission")
    suspend fun getFreshFix(context: Context): LatLng? {
        if (!hasLocationPermission(context)) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val provider = PROVIDERS.firstOrNull { manager.isProviderEnabled(it) } ?: return null
        // Location.time is wall-clock milliseconds compared with currentTimeMillis: a fix taken 29
        // 999 ms ago is reused, one taken 30 000 ms ago is not.
        val recent = manager.getLastKnownLocation(provider)
            ?.takeIf { System.currentTimeMillis() - it.time < 30_000 }
        // After 10 000 ms the wait is cancelled and null comes back, which runs
        // invokeOnCancellation below and unregisters the listener.
        val fix = recent ?: withTimeoutOrNull(10_000) {
            suspendCancellableCoroutine { cont ->
                val listener = object : LocationListener {
                    override fun onLocationChanged(location: android.location.Location) {
                        // Unregistering on the first update keeps this to a single fix; the
                        // isActive check skips resuming a continuation the timeout has already
                        // cancelled.
                        manager.removeUpdates(this)
                        if (cont.isActive) cont.resume(location)
                    }
                }
                // Zero interval and zero distance ask for the next update as soon as the provider
                // has one.
                manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
                cont.invokeOnCancellation { manager.removeUpdates(listener) }
            }
        }
        return fix?.let { LatLng(it.latitude, it.longitude) }
    }
}
