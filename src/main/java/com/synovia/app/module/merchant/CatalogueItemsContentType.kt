/*
 * Turns an item-based content-type function into one looked up by list index.
 */
package com.synovia.app.module.merchant

class CatalogueItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
