/*
 * A content-type function that ignores its item and always returns null.
 */
package com.synovia.app.module.wewa.market

object MarketItemsNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
