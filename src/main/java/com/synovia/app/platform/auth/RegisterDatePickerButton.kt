/*
 * Confirm button of the birth-date picker that stores the selected date as text and closes the
 * picker either way.
 */
package com.synovia.app.platform.auth

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.ZoneOffset

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RegisterDatePickerButton(
    datePickerState: DatePickerState,
    birthDate: MutableState<String>,
    showDatePicker: MutableState<Boolean>
) {
    TextButton(
        onClick = {
            datePickerState.selectedDateMillis?.let { millis ->
                birthDate.value = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate().format(DATE_FORMAT)
            }
            showDatePicker.value = false
        },
        content = ConfirmOkLabel,
    )
}
