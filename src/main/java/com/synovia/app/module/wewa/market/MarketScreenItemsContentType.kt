package com.synovia.app.module.wewa.market

import com.synovia.app.network.StoreOrder

// Resolves the lazy list content type for the order at the given index.
private class MarketScreenItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<StoreOrder>,
) : (Int) -> Any? {
    /**
     * The index must lie within the captured list; a list swapped out under a stale lambda throws
     * instead of returning a type.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
