/*
 * Draws the account-type dropdown's arrow, pointing up while the caller's expanded flag is true
 * and down otherwise, tinted with the theme's primary color.
 */
package com.synovia.app.platform.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun AccountTypeArrowIcon(
    accountTypeExpanded: MutableState<Boolean>,
) {
    Icon(
        imageVector =
            if (accountTypeExpanded.value) {
                Icons.Filled.KeyboardArrowUp
            } else {
                Icons.Filled.ArrowDropDown
            },
        contentDescription = null,
        tint = MaterialTheme.colorScheme.primary,
    )
}
