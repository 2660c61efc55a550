package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * 提交评价请求体
 */
@Serializable
data class OrderReviewRequest(
    val score: Int,
    val comment: String,
    val imageUrl: String? = null
)
