/*
 * Completes the ride through the API and stores the returned QR code. Any exception's message goes
 * into error, and the finally block resets busy whether the call succeeds or fails.
 */
package com.synovia.app.module.wewa.requests

import androidx.compose.runtime.MutableState
import com.synovia.app.network.CompleteRideRequest
import com.synovia.app.network.DriverRide
import com.synovia.app.network.SikaApi

internal suspend fun completeRide(
    api: SikaApi,
    ride: DriverRide,
    onDone: () -> Unit,
    qrCode: MutableState<String?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    try {
        val completed = api.completeRideV2(ride.id, CompleteRideRequest())
        qrCode.value = completed.qrCode
        // The QR code is stored even when the ride is not completed, but onDone runs only when the
        // response reports completed.
        if (completed.completed) onDone()
    } catch (exception: Exception) {
        error.value = exception.message
    } finally {
        busy.value = false
    }
}
