package com.synovia.app.module.wewa.requests

/**
 * Signaux que le driver peut envoyer.
 */
internal enum class DriverSignal(val event: String, val label: String) {
    /**
     * event is the wire value sent; label is the on-screen text.
     */
    ARRIVED("ARRIVED", "Je suis arrivé"),
    ONBOARD("PASSENGER_ONBOARD", "Client à bord")
}
