/*
 * Picks the activation button's label, which always offers the opposite of the product's current
 * active flag.
 */
package com.synovia.app.module.merchant

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.synovia.app.network.StoreProduct

/** Libellé du bouton d'activation d'une fiche produit. */
@Composable
internal fun RowScope.ProductToggleText(product: StoreProduct) {
    // An active product shows "Désactiver" and an inactive one shows "Réactiver", both in the
    // muted colour.
    Text(if (product.active) "Désactiver" else "Réactiver", color = MaterialTheme.colorScheme.onSurfaceVariant)
}
