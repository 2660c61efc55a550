package com.synovia.app.platform.auth

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.ZoneId

/**
 * Confirms the date picker: copies the selected day into birthDate, then closes the picker either
 * way. If no day is selected, birthDate keeps its previous value.
 */
@Composable
internal fun RegisterDatePickerButton(
    datePickerState: DatePickerState,
    birthDate: MutableState<String>,
    showDatePicker: MutableState<Boolean>
) {
    TextButton(
        onClick = {
            datePickerState.selectedDateMillis?.let { millis ->
                setBirthDate(birthDate, Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate().format(DATE_FORMAT))
            }
            setShowDatePicker(showDatePicker, false)
        }
    ) { Text("OK") }
}
