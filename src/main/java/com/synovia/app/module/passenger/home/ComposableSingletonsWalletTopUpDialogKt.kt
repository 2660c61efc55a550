package com.synovia.app.module.passenger.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the wallet top-up dialog.
internal object `ComposableSingletons$WalletTopUpDialogKt` {
    /**
     * These lambdas capture nothing, so each is created once and shared by every place the dialog
     * uses it.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text("Fermer")
    }

    /**
     * The label strings are fixed here and are not looked up from resources, so changing the
     * wording means editing this object.
     */
    internal val lambda_2: @Composable () -> Unit = {
        Text("Recharger mon wallet")
    }

    internal val lambda_3: @Composable () -> Unit = {
        Text("Montant (FC)")
    }

    internal val lambda_4: @Composable () -> Unit = {
        Text("Référence de la transaction")
    }
}
