/*
 * Asks the API to email a signup code and reports the result in caller-owned states, setting
 * otpSent on success and error on failure.
 */
package com.synovia.app.platform.auth

import androidx.compose.runtime.MutableState
import com.synovia.app.di.AppContainer
import com.synovia.app.network.EmailOtpRequest
import com.synovia.app.network.toUserMessage

internal suspend fun sendEmailOtp(
    container: AppContainer,
    email: String,
    otpSent: MutableState<Boolean>,
    error: MutableState<String?>,
    otpLoading: MutableState<Boolean>
) {
    try {
        container.api.emailOtp(EmailOtpRequest(email, "signup"))
        otpSent.value = true
    } catch (e: Exception) {
        error.value = e.toUserMessage("Impossible d'envoyer le code")
    } finally {
        // Clears the loading flag whether the request succeeded or failed.
        otpLoading.value = false
    }
}
