/*
 * Maps a list index to a key by passing items[index] to the supplied key function.
 */
package com.synovia.app.module.wewa.market

import com.synovia.app.network.StoreOrder

class MarketItemsKeyAlt(
    private val key: (Any?) -> Any?,
    private val items: List<StoreOrder>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
