/*
 * Applies a patch to one product when invoked. The request runs in a coroutine on the given scope.
 * Once it succeeds, the shared store and product states are reloaded, and no success toast is
 * shown.
 */
package com.synovia.app.module.merchant

import com.synovia.app.network.toUserMessage
import kotlinx.coroutines.launch

internal class CatalogueScreenPatchCallback(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val api: com.synovia.app.network.SikaApi,
    private val product: com.synovia.app.network.StoreProduct,
    private val context: android.content.Context,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val store: androidx.compose.runtime.MutableState<com.synovia.app.network.StoreDto?>,
    private val products: androidx.compose.runtime.MutableState<List<com.synovia.app.network.StoreProduct>>,
) : (com.synovia.app.network.StoreProductPatch) -> Unit {
    override fun invoke(updated: com.synovia.app.network.StoreProductPatch) {
        scope.launch {
            try {
                // The target id comes from the product captured at construction, not from the
                // patch object.
                api.patchProduct(product.id, updated)
                // If the patch or the reload throws, the only result is an error toast built from
                // the exception.
                reload(api, loading, error, store, products)
            } catch (e: Exception) { android.widget.Toast.makeText(context, e.toUserMessage(), android.widget.Toast.LENGTH_SHORT).show() }
        }
    }
}
