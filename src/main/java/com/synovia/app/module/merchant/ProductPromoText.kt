package com.synovia.app.module.merchant

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.synovia.app.network.StoreProduct

/** Libellé du bouton promo d'une fiche produit. */
@Composable
internal fun RowScope.ProductPromoText(product: StoreProduct) {
    // The label is fixed and does not depend on the product passed in.
    Text("Promo")
}
