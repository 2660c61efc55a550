package com.synovia.app.core.time

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * Formatage des dates reçues du backend en libellés FR relatifs.
 */
object RelativeTime {

    private val formatter = DateTimeFormatter
        .ofPattern("dd/MM/yyyy HH:mm")
        .withZone(ZoneId.systemDefault())

    /**
     * Formate un timestamp ISO en libellé lisible :
     *  - < 1 min  : "à l'instant"
     *  - < 60 min : "il y a N min"
     *  - < 24 h   : "il y a N h"
     *  - sinon    : "dd/MM/yyyy HH:mm" en heure locale
     * Une valeur nulle ou vide donne "", une valeur illisible est renvoyée telle quelle.
     */
    fun format(iso: String?): String {
        // Null, empty and whitespace-only input all return "" before any parsing is attempted.
        if (iso.isNullOrBlank()) return ""
        return try {
            val instant = Instant.parse(iso)
            val now = Instant.now()
            // A future timestamp gives a negative count, so it falls into the "à l'instant"
            // branch.
            val minutes = ChronoUnit.MINUTES.between(instant, now)
            when {
                minutes < 1  -> "à l'instant"
                minutes < 60 -> "il y a ${minutes} min"
                // 1440 minutes is 24 h. Integer division rounds down, so 150 min gives "il y a 2
                // h".
                minutes < 1440 -> "il y a ${minutes / 60} h"
                else -> formatter.format(instant)
            }
        } catch (_: Exception) {
            // Any parse failure returns the raw input unchanged rather than throwing.
            iso
        }
    }
}
