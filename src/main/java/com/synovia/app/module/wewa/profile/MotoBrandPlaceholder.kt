/*
 * Supplies the French motorcycle brand placeholder text as a reusable composable lambda object.
 */
package com.synovia.app.module.wewa.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class MotoBrandPlaceholder : @Composable (() -> Unit) {

    @Composable
    override fun invoke() {
        Text("Marque (ex : Bajaj)")
    }
}
