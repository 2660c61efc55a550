package com.synovia.app.network

import kotlinx.serialization.Serializable

// ─────────────────────────────────────────────
// Tienda
// ─────────────────────────────────────────────

/**
 * Una línea del horario semanal. `openMinutes`/`closeMinutes` son "minuto del día".
 */
@Serializable
data class StoreHour(val weekday: String, val openMinutes: Int, val closeMinutes: Int)
