/*
 * Submits the emailed signup code for verification; success marks the email verified and resets
 * the code step, and failure sets error.
 */
package com.synovia.app.platform.auth

import androidx.compose.runtime.MutableState
import com.synovia.app.di.AppContainer
import com.synovia.app.network.VerifyEmailRequest
import com.synovia.app.network.toUserMessage

internal suspend fun verifyEmailOtp(
    container: AppContainer,
    email: String,
    code: String,
    emailVerified: MutableState<Boolean>,
    otpSent: MutableState<Boolean>,
    otp: MutableState<String>,
    error: MutableState<String?>,
    otpLoading: MutableState<Boolean>
) {
    try {
        container.api.verifyEmail(VerifyEmailRequest(email, code, "signup"))
        emailVerified.value = true
        // Resetting otpSent and otp leaves no stale code entry once verification passes.
        otpSent.value = false
        otp.value = ""
    } catch (e: Exception) {
        error.value = e.toUserMessage("Code invalide ou expiré")
    } finally {
        // Cleared in both outcomes.
        otpLoading.value = false
    }
}
