package com.synovia.app.module.wewa.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.synovia.app.di.AppContainer
import com.synovia.app.network.DriverMe
import com.synovia.app.network.PositionRequest
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Holds the driver profile and online state, and publishes positions while online.
 */
class DriverHomeViewModel(private val container: AppContainer) : ViewModel() {
    private val _me = MutableStateFlow<DriverMe?>(null)
    val me: StateFlow<DriverMe?> = _me.asStateFlow()

    private val _online = MutableStateFlow(false)
    val online: StateFlow<Boolean> = _online.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    init {
        // Loads the profile once; any failure leaves me null, and loading returns to false either
        // way.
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

    fun setOnline(value: Boolean) {
        // Going online publishes right away instead of waiting up to 10 seconds for the loop.
        _online.value = value
        if (value) publish()
    }

    private fun publish(driverId: String? = null) {
        viewModelScope.launch {
            try {
                container.api.publishPosition(PositionRequest(-4.3210, 15.3120))
            } catch (e: Exception) {
                // The socket is only notified once the API accepted the position.
                return@launch
            }
            try {
                if (driverId != null) {
                    container.socket.publishPosition(container.citySlug, driverId, -4.3210, 15.3120)
                }
            } catch (e: Exception) {
            }
        }
    }

    fun startPositionPublishing(driverId: String) {
        viewModelScope.launch {
            while (true) {
                // Runs until viewModelScope is cancelled; the first publish comes 10 seconds after
                // the call, and only while online.
                delay(10_000)
                if (_online.value) publish(driverId)
            }
        }
    }
}
