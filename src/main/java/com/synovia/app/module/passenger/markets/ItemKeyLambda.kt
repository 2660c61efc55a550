package com.synovia.app.module.passenger.markets

/** Captures the key function + items list for list items. */
class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Index must be within items, or lookup throws; key never returns null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
