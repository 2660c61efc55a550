/*
 * Renders one catalogue row by taking the product at the given index and passing it to ProductCard
 * with two actions, toggle-active and promo. Both actions share the same scope, API, context and
 * mutable states, so either can update loading, error, store and the product list.
 */
package com.synovia.app.module.merchant

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.synovia.app.network.SikaApi
import com.synovia.app.network.StoreDto
import com.synovia.app.network.StoreProduct

import kotlinx.coroutines.CoroutineScope

/** Contenu d'une ligne catalogue : fiche produit avec ses actions (activer + promo). */
@Composable
internal fun LazyItemScope.CatalogueItemContent(
    items: List<StoreProduct>,
    index: Int,
    coroutineScope: CoroutineScope,
    api: SikaApi,
    context: Context,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    store: MutableState<StoreDto?>,
    products: MutableState<List<StoreProduct>>,
) {
    // Index must lie within items' bounds, or this access throws.
    val p = items[index]
    ProductCard(
        p,
        ToggleActiveAction(coroutineScope, api, p, context, loading, error, store, products),
        PromoAction(coroutineScope, api, p, context, loading, error, store, products),
    )
}
