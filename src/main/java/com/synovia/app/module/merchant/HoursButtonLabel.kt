/*
 * Picks the hours button caption: save when any row is active, disable when none is or the list is
 * empty.
 */
package com.synovia.app.module.merchant

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.HoursButtonLabel(rows: MutableState<List<HourRow>>) {
    Text(if (rows.value.any { it.active }) "Enregistrer les horaires" else "Désactiver les horaires")
}
