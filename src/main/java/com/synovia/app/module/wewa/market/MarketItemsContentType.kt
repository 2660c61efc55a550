/*
 * Adapts an item-to-content-type function into an index-based one by looking up items[index]
 * first.
 */
package com.synovia.app.module.wewa.market

import com.synovia.app.network.StoreOrder

class MarketItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<StoreOrder>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
