/*
 * Turns a list of stores into a per-index item renderer: calling it with a position looks up that
 * store and draws its card content inside a full-width Card, forwarding the open callback.
 */
package com.synovia.app.module.passenger.markets

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.synovia.app.network.StoreDto

/** Renders a [StoreCardContent] for a given position in the list. */
class StoreItemContent(
    private val items: List<StoreDto>,
    private val onOpen: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, because it is used directly.
        val dto = items[index]
        Card(modifier = Modifier.fillMaxWidth()) {
            with(StoreCardContent(onOpen = onOpen, store = dto)) { invoke() }
        }
    }
}
