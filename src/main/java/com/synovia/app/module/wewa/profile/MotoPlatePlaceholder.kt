/*
 * Supplies the motorcycle plate placeholder, with a sample plate number, as a composable lambda.
 */
package com.synovia.app.module.wewa.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class MotoPlatePlaceholder : @Composable (() -> Unit) {

    @Composable
    override fun invoke() {
        Text("Plaque moto (ex : 7623-AH)")
    }
}
