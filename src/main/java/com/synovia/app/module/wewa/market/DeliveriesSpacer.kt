/*
 * Adds a fixed 4 dp vertical gap as a lazy list item, for spacing entries in a deliveries list.
 */
package com.synovia.app.module.wewa.market

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val deliveriesSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(4.dp))
}
