/*
 * Submits the review from rating and comment state that the caller owns, then clears that state.
 */
package com.synovia.app.module.passenger.home

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun SubmitReviewButton(
    vm: BookingViewModel,
    rating: MutableState<Int>,
    comment: MutableState<String>,
) {
    Button(
        onClick = {
            vm.submitReview(rating.value, comment.value.trim().ifBlank { null })
            rating.value = 0
            comment.value = ""
        },
        enabled = rating.value in 1..5,
    ) {
        Text("Envoyer l'avis")
    }
}
