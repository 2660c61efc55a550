/*
 * Checks a registration form held in Compose state and registers the user through the API. The
 * checks run in order, and the first one that fails writes a French message into error and stops.
 * If every check passes, the city and commune slugs are looked up, the needed images are uploaded,
 * the account is registered, the session is saved and onLoggedIn runs. The caller gets no return
 * value: failures show only through error, and loading is set to false on every path.
 */
package com.synovia.app.platform.auth

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.synovia.app.di.AppContainer
import com.synovia.app.network.RegisterRequest
import com.synovia.app.network.toUserMessage

/**
 * usesOrgProfile and isWewa decide which extra fields are checked and which optional request
 * fields are filled rather than left null.
 */
internal suspend fun submitRegistration(
    phoneValid: Boolean, usesOrgProfile: Boolean, isWewa: Boolean,
    container: AppContainer, context: Context, onLoggedIn: () -> Unit,
    phone: MutableState<String>, password: MutableState<String>, confirmPassword: MutableState<String>,
    commune: MutableState<String>, email: MutableState<String>, emailVerified: MutableState<Boolean>,
    businessName: MutableState<String>, address: MutableState<String>, firstName: MutableState<String>,
    lastName: MutableState<String>, birthDate: MutableState<String>, sex: MutableState<String>,
    selfieUri: MutableState<Uri?>, licenseUri: MutableState<Uri?>, carteRoseUri: MutableState<Uri?>,
    motoPlate: MutableState<String>, city: MutableState<String>, accountType: MutableState<String>,
    profilePhotoUri: MutableState<Uri?>, coverPhotoUri: MutableState<Uri?>, motoBrand: MutableState<String>,
    error: MutableState<String?>, loading: MutableState<Boolean>
) {
    try {
        // Only the first matching branch runs, so a blank phone together with mismatched passwords
        // reports only the phone and password message.
        when {
            // Length, comparison and submission all use the trimmed password.
            phone.value.isBlank() || password.value.trim().length < 6 -> {
                error.value = "Téléphone et mot de passe requis (6 caractères minimum)"
            }
            !phoneValid -> {
                error.value = "Numéro de téléphone invalide (9 chiffres après +243)"
            }
            password.value.trim() != confirmPassword.value.trim() -> {
                error.value = "Les mots de passe ne correspondent pas"
            }
            commune.value.isBlank() -> {
                error.value = "Choisissez votre commune"
            }
            !email.value.trim().matches(Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) -> {
                error.value = "Adresse email obligatoire et valide"
            }
            !emailVerified.value -> {
                error.value = "Vérifiez votre adresse email (code OTP)"
            }
            usesOrgProfile && (businessName.value.isBlank() || address.value.length < 3) -> {
                error.value = "Nom de l'organisation et adresse complète requis"
            }
            !usesOrgProfile && (firstName.value.isBlank() || lastName.value.isBlank()
            || birthDate.value.isBlank() || sex.value.isBlank()) -> {
                error.value = "Tous les champs sont requis"
            }
            // This checks the shape only. For example, 1990-05-17 passes but 17/05/1990 fails.
            !usesOrgProfile && !birthDate.value.matches(Regex("^\\d{4}-\\d{2}-\\d{2}$")) -> {
                error.value = "Date de naissance au format AAAA-MM-JJ"
            }
            // Wewa accounts need all three photos and a plate, while motoBrand is sent without any
            // check.
            isWewa && (selfieUri.value == null || licenseUri.value == null
            || carteRoseUri.value == null || motoPlate.value.isBlank()) -> {
                error.value = "Photos et plaque d'immatriculation requises pour un wewa"
            }
            else -> {
                // CITIES entries are matched on their first value, and the second value is the
                // slug. The throw is caught below and turned into a user message.
                val citySlug = CITIES.firstOrNull { it.first == city.value }?.second
                    ?: throw IllegalStateException("Ville inconnue")
                // If the city slug has no entry, the empty list makes this lookup fail with the
                // commune message.
                val communeSlug = (COMMUNES_BY_CITY[citySlug] ?: emptyList())
                    .firstOrNull { it.first == commune.value }?.second
                    ?: throw IllegalStateException("Commune inconnue")
                // Uploads run one after another while the request is built. If any upload throws,
                // register is never called.
                val request = RegisterRequest(
                    accountType =
                    accountType.value, firstName = firstName.value.trim(), lastName = lastName.value.trim(),
                    phone = phone.value.trim(), email = email.value.trim(), sex = sex.value,
                    birthDate = birthDate.value, citySlug = citySlug,
                    communeSlug = communeSlug,
                    password = password.value.trim(), confirmPassword = confirmPassword.value.trim(),
                    businessName = if (usesOrgProfile) businessName.value.trim() else null,
                    address = if (usesOrgProfile) address.value.trim() else null,
                    profilePhotoUrl = if (usesOrgProfile) uploadImage(
                        container.api,
                        context,
                        profilePhotoUri.value
                    ) else null,
                    coverPhotoUrl = if (usesOrgProfile) uploadImage(container.api, context, coverPhotoUri.value) else null,
                    selfieUrl = if (isWewa) uploadImage(container.api, context, selfieUri.value) else null,
                    licenseUrl = if (isWewa) uploadImage(container.api, context, licenseUri.value) else null,
                    carteRoseUrl = if (isWewa) uploadImage(container.api, context, carteRoseUri.value) else null,
                    motoPlate = if (isWewa) motoPlate.value.trim() else null,
                    motoBrand = if (isWewa) motoBrand.value.trim() else null
                )
                val response = container.api.register(request)
                // The session is saved under the trimmed phone before onLoggedIn, so the callback
                // runs after the save.
                container.session.save(response, phone.value.trim())
                onLoggedIn()
            }
        }
    } catch (e: Exception) {
        // This catches slug lookups, uploads and network failures, and falls back to the given
        // text.
        error.value = e.toUserMessage("Inscription impossible")
    } finally {
        // This runs after validation messages as well, so no path leaves loading set.
        loading.value = false
    }
}
