package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * 公路路线结果：距离（公里）、时长（分钟）、路径点与所在城市。
 */
@Serializable
data class RoadRoute(
    val distanceKm: Double = 0.0,
    val durationMin: Int = 0,
    val path: List<LatLng> = emptyList(),
    /** 路线所在城市，可为 null。 */
    val city: String? = null,
)
