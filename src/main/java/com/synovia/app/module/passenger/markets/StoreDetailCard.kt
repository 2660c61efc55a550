/*
 * Renders a store's summary as a lazy list item: a full-width card whose content comes from
 * StoreDetailCardContent.
 */
package com.synovia.app.module.passenger.markets

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.synovia.app.network.StoreDto

@Composable
fun LazyItemScope.StoreDetailCard(dto: StoreDto) {
    Card(Modifier.fillMaxWidth()) {
        StoreDetailCardContent(dto)
    }
}
