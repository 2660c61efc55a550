package com.synovia.app.module.passenger.markets

/** Captures the content-type function + items list for list items. */
class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must be within items; the content type may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
