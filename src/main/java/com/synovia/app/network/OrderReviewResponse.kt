package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * 提交评价响应体
 */
@Serializable
data class OrderReviewResponse(
    val tokensEarned: Int = 0,
    val rating: ReviewStats = ReviewStats()
)
