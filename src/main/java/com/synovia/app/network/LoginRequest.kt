package com.synovia.app.network

import kotlinx.serialization.Serializable

// ── Auth DTOs ─────────────────────────────────────────────────────────────────

@Serializable
data class LoginRequest(val phone: String, val password: String)
