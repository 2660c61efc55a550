/*
 * Sends an ARRIVED driver event for the ride, then calls onDone. On failure the exception message
 * goes into error instead, and busy is reset either way.
 */
package com.synovia.app.module.wewa.requests

import androidx.compose.runtime.MutableState
import com.synovia.app.network.DriverEvent
import com.synovia.app.network.DriverRide
import com.synovia.app.network.SikaApi

internal suspend fun markArrived(
    api: SikaApi,
    ride: DriverRide,
    onDone: () -> Unit,
    error: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    try {
        api.driverEvent(ride.id, DriverEvent("ARRIVED"))
        onDone()
    } catch (exception: Exception) {
        error.value = exception.message
    } finally {
        busy.value = false
    }
}
