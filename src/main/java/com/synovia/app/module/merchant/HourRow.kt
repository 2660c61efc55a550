package com.synovia.app.module.merchant

/** Jour pour la saisie des horaires. */
internal data class HourRow(val weekday: String, val label: String, val active: Boolean, val open: String, val close: String)
