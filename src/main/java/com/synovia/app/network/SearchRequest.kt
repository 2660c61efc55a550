package com.synovia.app.network

import kotlinx.serialization.Serializable

/** 搜索请求体：以 [from] 坐标为起点。 */
@Serializable
data class SearchRequest(
    val from: LatLng,
)
