/*
 * Holds the driver home screen state and publishes the driver's position. On creation it loads the
 * driver profile into me while loading is true. setOnline flips online and sends one position at
 * once, and startPositionPublishing runs a loop that sends one every 10 seconds while online. Each
 * publish posts to the API first and only then to the socket, which also needs a driver id.
 */
package com.synovia.app.module.wewa.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.synovia.app.core.location.LocationHelper
import com.synovia.app.di.AppContainer
import com.synovia.app.network.DriverMe
import com.synovia.app.network.PositionRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DriverHomeViewModel(private val container: AppContainer) : ViewModel() {
    private val _me = MutableStateFlow<DriverMe?>(null)
    val me: StateFlow<DriverMe?> = _me.asStateFlow()

    private val _online = MutableStateFlow(false)
    val online: StateFlow<Boolean> = _online.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * Runs once per ViewModel; any exception leaves me null, and loading always ends false.
     */
    init {
        viewModelScope.launch {
            _loading.value = true
            try {
                _me.value = container.api.driverMe()
            } catch (e: Exception) {
                _me.value = null
            } finally {
                _loading.value = false
            }
        }
    }

    fun setOnline(value: Boolean, context: Context) {
        _online.value = value
        // If the profile has not loaded yet the id is null, so the position reaches the API but
        // not the socket.
        if (value) publish(context, _me.value?.id)
    }

    private fun publish(context: Context, driverId: String? = null) {
        viewModelScope.launch {
            // Without a fix (no permission, no provider, none within 10 s) nothing is published.
            val fix = LocationHelper.getFreshFix(context) ?: return@launch
            try {
                container.api.publishPosition(PositionRequest(fix.lat, fix.lon))
            } catch (e: Exception) {
                // The socket is only notified once the API accepted the position.
                return@launch
            }
            // A socket failure is dropped silently, and nothing retries this particular fix.
            try {
                if (driverId != null) {
                    container.socket.publishPosition(container.citySlug, driverId, fix.lat, fix.lon)
                }
            } catch (e: Exception) {
            }
        }
    }

    private var publishing: Job? = null

    fun startPositionPublishing(driverId: String, context: Context) {
        // One loop per ViewModel, though the screen calls this each time it is shown again.
        if (publishing != null) return
        publishing = viewModelScope.launch {
            while (true) {
                // Waiting first means the first periodic send comes 10 s after start; checking
                // online on each tick pauses sending while offline without cancelling the job.
                delay(10_000)
                if (_online.value) publish(context, driverId)
            }
        }
    }
}
