/*
 * Sends a PASSENGER_ONBOARD driver event for the ride and calls onDone on success. Any exception's
 * message goes into error, and busy is set false in every case.
 */
package com.synovia.app.module.wewa.requests

import androidx.compose.runtime.MutableState
import com.synovia.app.network.DriverEvent
import com.synovia.app.network.DriverRide
import com.synovia.app.network.SikaApi

internal suspend fun markPassengerOnboard(
    api: SikaApi,
    ride: DriverRide,
    onDone: () -> Unit,
    error: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    try {
        api.driverEvent(ride.id, DriverEvent("PASSENGER_ONBOARD"))
        onDone()
    } catch (exception: Exception) {
        error.value = exception.message
    } finally {
        busy.value = false
    }
}
