/*
 * Supplies the fixed French colour field label as a reusable composable lambda object.
 */
package com.synovia.app.module.wewa.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class MotoColourLabel : @Composable (() -> Unit) {

    @Composable
    override fun invoke() {
        Text("Couleur")
    }
}
