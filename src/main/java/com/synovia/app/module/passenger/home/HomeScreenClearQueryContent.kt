/*
 * Shows a close button next to the destination search only while the query has text. Pressing it
 * empties the query and tells the view model to clear its search.
 */
package com.synovia.app.module.passenger.home

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment

internal class HomeScreenClearQueryContent(
    private val destQuery: MutableState<String>,
    private val vm: BookingViewModel,
) {

    @Composable
    operator fun invoke() {
        if (destQuery.value.isNotEmpty()) {
            // Once the query is empty, the next recomposition removes the button itself.
            TextButton(onClick = { destQuery.value = ""; vm.clearSearch() }) { Row(verticalAlignment = Alignment.CenterVertically) { androidx.compose.material3.Icon(Icons.Default.Close, null) } }
        }
    }

}
