package com.synovia.app.network

import kotlinx.serialization.Serializable

/** Réponse à l'envoi d'un code par e-mail. */
@Serializable
data class EmailOtpResponse(val ok: Boolean = false, val devOnly: String? = null)
