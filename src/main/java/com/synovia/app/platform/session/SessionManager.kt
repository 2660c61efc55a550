/*
 * Keeps the signed-in user's session as separate keys in one private SharedPreferences file, and
 * each property reads and writes its own key. save fills every key from an auth response, clear
 * empties the file, and isLoggedIn checks only the token.
 */
package com.synovia.app.platform.session

import android.content.Context
import com.synovia.app.network.AuthResponse
import com.synovia.app.platform.account.AccountType

/**
 * Session de l'utilisateur connecté, gardée dans les SharedPreferences : elle survit au redémarrage
 * de l'app et se lit sans risque depuis les threads d'OkHttp.
 */
class SessionManager(context: Context) {
    private val prefs = context.getSharedPreferences("sika_session", Context.MODE_PRIVATE)

    /**
     * Each setter uses apply, which updates memory at once and writes to disk in the background.
     */
    var token: String?
        get() = prefs.getString("token", null)
        set(value) { prefs.edit().putString("token", value).apply() }

    var userId: String?
        get() = prefs.getString("userId", null)
        set(value) { prefs.edit().putString("userId", value).apply() }

    var phone: String?
        get() = prefs.getString("phone", null)
        set(value) { prefs.edit().putString("phone", value).apply() }

    var role: String?
        get() = prefs.getString("role", null)
        set(value) { prefs.edit().putString("role", value).apply() }

    var citySlug: String
        get() = prefs.getString("citySlug", null) ?: "kinshasa"
        set(value) { prefs.edit().putString("citySlug", value).apply() }

    /** An unknown or absent stored name reads as PASSENGER. */
    var accountType: AccountType
        get() = prefs.getString("accountType", null)
            ?.let { name -> AccountType.entries.firstOrNull { it.name == name } }
            ?: AccountType.PASSENGER
        set(value) { prefs.edit().putString("accountType", value.name).apply() }

    fun isLoggedIn(): Boolean = token != null

    /**
     * A null phone is written with putString, which removes the stored key.
     */
    fun save(resp: AuthResponse, phone: String?) {
        token = resp.token
        userId = resp.userId
        role = resp.role
        citySlug = resp.citySlug
        this.phone = phone
        // The account type is derived from the role and the profile flags, not copied from the
        // response.
        accountType = AccountType.fromAuth(
            resp.role,
            resp.profile.hasDriverProfile,
            resp.profile.hasStoreProfile,
            resp.profile.storeType,
        )
    }

    fun clear() {
        // After this, citySlug reads kinshasa and accountType reads PASSENGER through their
        // defaults.
        prefs.edit().clear().apply()
    }
}
