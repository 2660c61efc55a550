/*
 * Turns a per-item key function into one that looks items up by index.
 */
package com.synovia.app.module.wewa.requests

internal fun ItemKey(key: (Any?) -> Any, items: List<Any>): (Int) -> Any {
    return { index -> key(items[index]) }
}
