package com.synovia.app.network

import kotlinx.serialization.Serializable

/** Commune d'une ville, avec son centre. */
@Serializable
data class Commune(val slug: String, val name: String, val lat: Double, val lon: Double)
