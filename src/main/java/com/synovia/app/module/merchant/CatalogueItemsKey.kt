/*
 * Turns an item-based key function into one looked up by list index.
 */
package com.synovia.app.module.merchant

class CatalogueItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
