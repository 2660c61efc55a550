/*
 * Deletes one product when invoked, without blocking the caller. The request runs in a coroutine
 * on the given scope. On success it shows a confirmation toast and reloads the shared store and
 * product states.
 */
package com.synovia.app.module.merchant

import android.widget.Toast
import com.synovia.app.network.toUserMessage
import kotlinx.coroutines.launch

internal class CatalogueScreenDeleteCallback(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val api: com.synovia.app.network.SikaApi,
    private val product: com.synovia.app.network.StoreProduct,
    private val context: android.content.Context,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val store: androidx.compose.runtime.MutableState<com.synovia.app.network.StoreDto?>,
    private val products: androidx.compose.runtime.MutableState<List<com.synovia.app.network.StoreProduct>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                api.deleteProduct(product.id)
                Toast.makeText(context, "Produit supprimé", Toast.LENGTH_SHORT).show()
                // The reload runs only after a successful delete. If the delete, the toast or the
                // reload throws, an error toast is shown instead.
                reload(api, loading, error, store, products)
            } catch (e: Exception) { Toast.makeText(context, e.toUserMessage(), Toast.LENGTH_SHORT).show() }
        }
    }
}
