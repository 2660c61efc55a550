package com.synovia.app.module.passenger.markets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// ─── Catalogue magasin ───────────────────────────────────────────────────────

internal val storeRestaurantLabel: @Composable () -> Unit = { Text("Restaurant") }

internal val storeEpicerieLabel: @Composable () -> Unit = { Text("Épicerie") }

/**
 * Has a RowScope receiver, unlike the plain labels here, because it fills a Button content slot.
 */
internal val storeOrdersButtonLabel: @Composable RowScope.() -> Unit = { Text("Mes commandes") }

internal val storeBackIcon: @Composable () -> Unit =
    { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Retour") }

// ─── Fiche produit ───────────────────────────────────────────────────────────

internal val storeMinusLabel: @Composable () -> Unit = { Text("\u2212", style = MaterialTheme.typography.titleLarge) }

/**
 * Uses the same titleLarge style as the minus label, so the two quantity buttons stay visually
 * matched.
 */
internal val storePlusLabel: @Composable () -> Unit = { Text("+", style = MaterialTheme.typography.titleLarge) }

/**
 * The text comes from DELIVERY_POINT, so renaming that constant's value changes this label too.
 */
internal val storeDeliveryPointLabel: @Composable RowScope.() -> Unit = { Text(DELIVERY_POINT) }
