package com.synovia.app.module.passenger.markets

/** Default per-item function for list items that always returns null. */
object DefaultItemKey : (Any?) -> Any? {
    /**
     * Every item maps to null, whatever its value.
     */
    override fun invoke(item: Any?): Any? = null
}
