/*
 * Supplies the sign-out button's French text; it takes a RowScope to fit a button content slot but
 * ignores it.
 */
package com.synovia.app.module.wewa.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SignOutButtonLabel : @Composable ((RowScope) -> Unit) {

    @Composable
    override fun invoke(rowScope: RowScope) {
        Text("Se déconnecter")
    }
}
