/*
 * Exposes the passenger's ride history as a read-only StateFlow, fetched on creation and again on
 * each load call.
 */
package com.synovia.app.module.passenger.messages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.synovia.app.network.PassengerRideRequest
import com.synovia.app.network.SikaApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MessagesViewModel(private val api: SikaApi) : ViewModel() {
    private val _rides = MutableStateFlow<List<PassengerRideRequest>>(emptyList())
    val rides: StateFlow<List<PassengerRideRequest>> = _rides.asStateFlow()

    /**
     * Collectors of rides see the empty list first, then the fetched list.
     */
    init { load() }
    fun load() {
        viewModelScope.launch {
            // On any exception the list keeps its last value, empty before the first success, and
            // no error is surfaced.
            try { _rides.value = api.rideHistory() } catch (_: Exception) { /* silencieux */ }
        }
    }
}
