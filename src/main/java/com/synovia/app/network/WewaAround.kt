package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Motoboy nas proximidades, com dados da moto, posição, distância e avaliação.
 */
@Serializable
data class WewaAround(
    val driverId: String,
    val userId: String,
    val name: String,
    val motoPlate: String = "",
    val motoBrand: String = "",
    val motoColor: String = "",
    val lat: Double,
    val lon: Double,
    val at: Long = 0,
    val distanceM: Int = 0,
    val ratingAverage: Double? = null,
    val ratingCount: Int = 0,
)
