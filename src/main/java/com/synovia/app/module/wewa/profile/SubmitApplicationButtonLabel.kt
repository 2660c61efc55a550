/*
 * Supplies the submit-application button's French text; the RowScope parameter matches a button
 * content slot and goes unused.
 */
package com.synovia.app.module.wewa.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SubmitApplicationButtonLabel : @Composable ((RowScope) -> Unit) {

    @Composable
    override fun invoke(rowScope: RowScope) {
        Text("Envoyer ma candidature")
    }
}
