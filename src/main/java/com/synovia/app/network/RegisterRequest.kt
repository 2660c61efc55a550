/*
 * Holds the registration fields as one kotlinx-serialization object, so one encode call can turn
 * them into a request body.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Only email, confirmPassword and the nullable business, address, photo, licence and motorcycle
 * fields have defaults, so every caller must pass all the other values.
 */
@Serializable
data class RegisterRequest(
    val accountType: String,
    val firstName: String,
    val lastName: String,
    val phone: String,
    val email: String = "",
    val sex: String,
    val birthDate: String,
    val citySlug: String,
    val communeSlug: String,
    val password: String,
    val confirmPassword: String = "",
    val businessName: String? = null,
    val address: String? = null,
    val profilePhotoUrl: String? = null,
    val coverPhotoUrl: String? = null,
    val selfieUrl: String? = null,
    val licenseUrl: String? = null,
    val carteRoseUrl: String? = null,
    val motoPlate: String? = null,
    val motoBrand: String? = null,
    val motoColor: String? = null
)
