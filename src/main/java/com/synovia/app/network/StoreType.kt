/*
 * Pairs each store kind's API value with its display label.
 */
package com.synovia.app.network

enum class StoreType(val api: String, val label: String) {
    RESTAURANT("RESTAURANT", "Restaurant"),
    EPICERIE("EPICERIE", "Épicerie")
}
