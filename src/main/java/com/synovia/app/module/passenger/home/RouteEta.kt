package com.synovia.app.module.passenger.home

import com.synovia.app.network.LatLng

/** Calculs de progression / distance restante le long d'un tracé (Haversine). */
object RouteEta {
    private const val R = 6371.0  // km

    fun haversineKm(a: LatLng, b: LatLng): Double {
        val dLat = Math.toRadians(b.lat - a.lat)
        val dLon = Math.toRadians(b.lon - a.lon)
        val la1 = Math.toRadians(a.lat)
        val la2 = Math.toRadians(b.lat)
        val h = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
            Math.cos(la1) * Math.cos(la2) *
            Math.sin(dLon / 2) * Math.sin(dLon / 2)
        return 2 * R * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h))
    }

    /**
     * Distance restante en km depuis [current] jusqu'à la destination [path.last].
     * Algorithme : find nearest point on path → sum segments from nearest index to end.
     */
    fun remainingKm(path: List<LatLng>, current: LatLng): Double {
        // With no points this returns 0. With one point it returns the straight-line distance to
        // that point.
        if (path.size < 2) return path.lastOrNull()?.let { haversineKm(current, it) } ?: 0.0
        // 1. Nearest path index
        var nearestIdx = 0
        var best = Double.MAX_VALUE
        // On ties the earlier index wins, because the comparison is strict.
        path.forEachIndexed { i, p ->
            val d = haversineKm(current, p)
            if (d < best) { best = d; nearestIdx = i }
        }
        // 2. Somme des segments nearest→end
        var total = 0.0
        // The distance from current to the nearest point is not added. Near a vertex the result
        // can be slightly short or long.
        for (i in nearestIdx until path.lastIndex) {
            total += haversineKm(path[i], path[i + 1])
        }
        return total
    }

    /** Min restantes = (remaining / totalPathKm) * etaTotalMin (uniform speed approximation). */
    fun remainingMin(remainingKm: Double, totalKm: Double, totalMin: Int): Int {
        // A non-positive total duration always yields 1 minute.
        if (totalMin <= 0) return 1
        if (totalKm <= 0) return totalMin.coerceAtLeast(1)
        val ratio = (remainingKm / totalKm)
        // The value is truncated, then floored at 1. For example, 2.5 km left of 10 km with 22 min
        // gives 5.5, which becomes 5.
        return (ratio * totalMin).toInt().coerceAtLeast(1)
    }

    /** Progress 0..1 (0 = départ, 1 = arrivé). */
    fun progress(remainingKm: Double, totalKm: Double): Float {
        if (totalKm <= 0) return 0f
        // Remaining distance above the total clamps to 0. For example, 2.5 of 10 km gives 0.75.
        return (1f - (remainingKm / totalKm).toFloat()).coerceIn(0f, 1f)
    }
}
