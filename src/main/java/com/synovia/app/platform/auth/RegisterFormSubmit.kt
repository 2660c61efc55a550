/*
 * Starts a registration attempt from a form whose fields live in Compose MutableState holders, and
 * provides small typed read and write helpers over such holders. launchRegistration sets the
 * loading flag and clears the error on the caller's thread. It then launches a coroutine in the
 * given scope that hands every holder, along with the flags, container, context and login
 * callback, to submitRegistration. Each helper takes one holder and either returns its current
 * value or stores a given value. The caller keeps ownership of the state, and the holders are
 * shared by reference.
 */
package com.synovia.app.platform.auth

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.synovia.app.di.AppContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts a registration attempt. The flags and the app container are passed by value, but every
 * form field is passed as a MutableState holder, not a snapshot, so a read of .value inside
 * the launch below sees the value at that moment, which may differ from what was shown when
 * submit was tapped.
 */
internal fun launchRegistration(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    phoneValid: Boolean,
    usesOrgProfile: Boolean,
    isWewa: Boolean,
    container: AppContainer,
    context: Context,
    onLoggedIn: () -> Unit,
    phone: MutableState<String>,
    password: MutableState<String>,
    confirmPassword: MutableState<String>,
    commune: MutableState<String>,
    email: MutableState<String>,
    emailVerified: MutableState<Boolean>,
    businessName: MutableState<String>,
    address: MutableState<String>,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    birthDate: MutableState<String>,
    sex: MutableState<String>,
    selfieUri: MutableState<Uri?>,
    licenseUri: MutableState<Uri?>,
    carteRoseUri: MutableState<Uri?>,
    motoPlate: MutableState<String>,
    city: MutableState<String>,
    accountType: MutableState<String>,
    profilePhotoUri: MutableState<Uri?>,
    coverPhotoUri: MutableState<Uri?>,
    motoBrand: MutableState<String>,
) {
    // Mark loading and clear any previous error before the coroutine starts.
    loading.value = true
    error.value = null
    // launch returns at once, so launchRegistration finishes before the attempt does; because the
    // two writes above happen first, a form reading loading and error sees the new values even
    // while the coroutine has not yet run.
    scope.launch {
        // Nothing in this file sets loading back to false or fills error; submitRegistration
        // receives the same loading and error holders, so any writes it makes to them reach the
        // form directly.
        submitRegistration(
            phoneValid = phoneValid,
            usesOrgProfile = usesOrgProfile,
            isWewa = isWewa,
            container = container,
            context = context,
            onLoggedIn = onLoggedIn,
            phone = phone,
            password = password,
            error = error,
            confirmPassword = confirmPassword,
            commune = commune,
            email = email,
            emailVerified = emailVerified,
            businessName = businessName,
            address = address,
            firstName = firstName,
            lastName = lastName,
            birthDate = birthDate,
            sex = sex,
            selfieUri = selfieUri,
            licenseUri = licenseUri,
            carteRoseUri = carteRoseUri,
            motoPlate = motoPlate,
            city = city,
            accountType = accountType,
            profilePhotoUri = profilePhotoUri,
            coverPhotoUri = coverPhotoUri,
            motoBrand = motoBrand,
            loading = loading
        )
    }
}

/**
 * Reading .value inside a composition or snapshot observer records the read, so a caller using
 * this getter is told when the held String changes; the other getters below work the same way for
 * their own types.
 */
internal fun registerScreenLambda8(state: MutableState<String>): String = state.value

internal fun registerScreenLambda11(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writing .value replaces the held Boolean, and readers that observed the holder, including those
 * going through the getters here, see the new value on their next read; every setter in this file
 * works this way.
 */
internal fun registerScreenLambda12(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun registerScreenLambda14(state: MutableState<Boolean>): Boolean = state.value

internal fun registerScreenLambda15(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun registerScreenLambda17(state: MutableState<String>): String = state.value

internal fun registerScreenLambda20(state: MutableState<String>): String = state.value

internal fun registerScreenLambda23(state: MutableState<String>): String = state.value

internal fun registerScreenLambda26(state: MutableState<String>): String = state.value

/**
 * Private, so only code in this file can call it; otherwise it matches the internal Boolean
 * getters above.
 */
private fun registerScreenLambda29(state: MutableState<Boolean>): Boolean = state.value

internal fun registerScreenLambda30(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun registerScreenLambda32(state: MutableState<String>): String = state.value

internal fun registerScreenLambda35(state: MutableState<Boolean>): Boolean = state.value

internal fun registerScreenLambda36(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun registerScreenLambda38(state: MutableState<String>): String = state.value

internal fun registerScreenLambda41(state: MutableState<Boolean>): Boolean = state.value

internal fun registerScreenLambda42(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun registerScreenLambda45(state: MutableState<String>): String = state.value

internal fun registerScreenLambda48(state: MutableState<String>): String = state.value

internal fun registerScreenLambda51(state: MutableState<String>): String = state.value

internal fun registerScreenLambda54(state: MutableState<Boolean>): Boolean = state.value

internal fun registerScreenLambda55(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun registerScreenLambda57(state: MutableState<Boolean>): Boolean = state.value

internal fun registerScreenLambda58(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun registerScreenLambda60(state: MutableState<String>): String = state.value

private fun registerScreenLambda63(state: MutableState<Boolean>): Boolean = state.value

internal fun registerScreenLambda64(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun registerScreenLambda66(state: MutableState<String>): String = state.value

internal fun registerScreenLambda69(state: MutableState<String>): String = state.value

internal fun registerScreenLambda72(state: MutableState<String>): String = state.value

internal fun registerScreenLambda75(state: MutableState<String>): String = state.value

internal fun registerScreenLambda78(state: MutableState<String>): String = state.value

/**
 * Returns the held Uri, which is null whenever the holder stores null; nothing here substitutes a
 * default, so callers must handle that case.
 */
internal fun registerScreenLambda81(state: MutableState<Uri?>): Uri? = state.value

internal fun registerScreenLambda84(state: MutableState<Uri?>): Uri? = state.value

internal fun registerScreenLambda87(state: MutableState<Uri?>): Uri? = state.value

internal fun registerScreenLambda90(state: MutableState<Uri?>): Uri? = state.value

internal fun registerScreenLambda93(state: MutableState<Uri?>): Uri? = state.value

private fun registerScreenLambda96(state: MutableState<Boolean>): Boolean = state.value

/**
 * The only getter here over a nullable String; a null value passes straight through to the caller.
 */
private fun registerScreenLambda99(state: MutableState<String?>): String? = state.value
