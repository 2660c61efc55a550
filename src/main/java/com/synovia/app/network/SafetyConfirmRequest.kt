package com.synovia.app.network

import kotlinx.serialization.Serializable

/** 安全到达确认请求。 */
@Serializable
data class SafetyConfirmRequest(
    val arrivedSafely: Boolean,
)
