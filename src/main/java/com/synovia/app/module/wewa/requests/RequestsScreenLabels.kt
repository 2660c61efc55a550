/*
 * Holds two reusable composable lambdas that render fixed text, a QR screen title and an OK label.
 */
package com.synovia.app.module.wewa.requests

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val qrTitle: @Composable () -> Unit = {
    Text(
        text = "QR de fin de course",
    )
}

/**
 * The RowScope receiver lets this be passed directly as a Button content slot.
 */
internal val okButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "OK",
    )
}
