/*
 * Content-type function that ignores its argument and always yields null.
 */
package com.synovia.app.module.passenger.markets

private object NullItemContentType : (Any?) -> Void? {
    override fun invoke(contentType: Any?): Void? = null
}
