/*
 * Turns any failure into a French message for the user. For an HTTP error it uses the server's
 * message field if present, otherwise a text chosen by status code, otherwise the fallback.
 */
package com.synovia.app.network

import kotlinx.serialization.decodeFromString
import retrofit2.HttpException

/** Extrait un message lisible depuis une erreur de l'API. */
fun Throwable.toUserMessage(fallback: String = "Une erreur est survenue. Réessayez."): String {
    if (this is HttpException) {
        val body = response()?.errorBody()?.string()
        if (!body.isNullOrBlank()) {
            // Malformed JSON or a blank message is ignored, so a 429 with an unreadable body still
            // gets the status text.
            runCatching { createJson().decodeFromString<ApiErrorBody>(body).message }
                .getOrNull()?.takeIf { it.isNotBlank() }?.let { return it }
        }
        return when (code()) {
            400 -> "Requête invalide. Vérifiez les informations saisies."
            401 -> "Identifiants incorrects (numéro ou mot de passe invalide)."
            404 -> "Ressource introuvable."
            409 -> "Ces informations sont déjà utilisées."
            422 -> "Informations invalides. Vérifiez les champs."
            429 -> "Trop de tentatives. Patientez un instant puis réessayez."
            500, 502, 503 -> "Le service est momentanément indisponible. Réessayez."
            else -> fallback
        }
    }
    // Other errors reuse their own message, but one that mentions HTTP is replaced by the
    // fallback.
    return message?.takeIf { it.isNotBlank() && !it.contains("HTTP", ignoreCase = true) } ?: fallback
}
