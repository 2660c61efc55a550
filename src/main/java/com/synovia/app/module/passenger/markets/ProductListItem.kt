/*
 * Renders one product row of a lazy list by index, reading its quantity from the shared map and
 * passing a change callback built by storeQtyChange.
 */
package com.synovia.app.module.passenger.markets

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.synovia.app.network.StoreProduct

internal class ProductListItem(
    private val items: List<StoreProduct>,
    private val qty: MutableState<Map<String, Int>>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val p = items[index]
        // A product with no entry in the map shows quantity 0.
        val q = qty.value[p.id] ?: 0
        val onChange = remember(p) { storeQtyChange(p, qty) }
        ProductRow(p, q, onChange)
    }
}
