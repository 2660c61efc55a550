/*
 * Turns an item-to-key function into an index-to-key function by reading items[index] first.
 */
package com.synovia.app.module.wewa.market

import com.synovia.app.network.StoreOrder

class MarketItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<StoreOrder>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
