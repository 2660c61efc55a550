/*
 * Wraps a per-item content-type function so it looks items up by index.
 */
package com.synovia.app.module.wewa.requests

internal fun ItemContentType(contentType: (Any?) -> Any?, items: List<Any>): (Int) -> Any? {
    // An index outside items throws here.
    return { index -> contentType(items[index]) }
}
