package com.synovia.app.module.passenger.markets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// ConfirmButtonLabel is the order button's label: shows a sending text while
// the order is in progress.
@Composable fun RowScope.ConfirmButtonLabel(busying: MutableState<Boolean>) {
    // Returns to the confirm text once placeOrderAction clears busying, whether the order
    // succeeded or failed.
    Text(if (busying.value) "Envoi…" else "Confirmer la commande")
}
