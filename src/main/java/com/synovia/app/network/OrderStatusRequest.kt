package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * 订单状态更新请求
 */
@Serializable
data class OrderStatusRequest(
    val status: String
)
