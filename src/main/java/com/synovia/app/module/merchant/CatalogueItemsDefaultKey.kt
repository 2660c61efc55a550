package com.synovia.app.module.merchant

object CatalogueItemsDefaultKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so no item gets an explicit key.
     */
    override fun invoke(item: Any?): Nothing? = null
}
