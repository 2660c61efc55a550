/*
 * A content-type function that ignores its item and always returns null.
 */
package com.synovia.app.module.wewa.requests

internal val NullContentType: (Any?) -> Any? = { null }
