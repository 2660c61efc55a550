/*
 * Fills an account-type dropdown: the primary types always, the secondary types only while the
 * show-others flag is set, then an item that flips that flag. All three states belong to the
 * caller and are written here directly; choosing a type stores its value and closes the menu.
 */
package com.synovia.app.platform.auth

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.AccountTypeMenuContent(
    showOtherTypes: MutableState<Boolean>,
    accountType: MutableState<String>,
    accountTypeExpanded: MutableState<Boolean>,
) {
    // Each entry destructures into a stored value and a label; only the value is saved and
    // compared for the check mark.
    PRIMARY_TYPES.forEach { (value, label) ->
        DropdownMenuItem(
            text = {
                Text(text = label)
            },
            onClick =
                remember(accountType, value, showOtherTypes) {
                    {
                        accountType.value = value
                        // Picking a primary type also collapses the secondary list, so the
                        // reopened menu shows only primary types.
                        showOtherTypes.value = false
                        accountTypeExpanded.value = false
                    }
                },
            leadingIcon = {
                if (accountType.value == value) {
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            },
        )
    }
    HorizontalDivider()
    if (showOtherTypes.value) {
        OTHER_TYPES.forEach { (value, label) ->
            DropdownMenuItem(
                text = {
                    Text(text = label)
                },
                onClick =
                    remember(accountType, value) {
                        {
                            accountType.value = value
                            // The show-others flag is left unchanged here, so after choosing a
                            // secondary type the reopened menu still lists it with its check mark.
                            accountTypeExpanded.value = false
                        }
                    },
                leadingIcon = {
                    if (accountType.value == value) {
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    }
                },
            )
        }
        HorizontalDivider()
    }
    // Toggles whether the secondary account types are listed
    DropdownMenuItem(
        text = {
            Text(
                text =
                    if (showOtherTypes.value) {
                        "Replier d'autres types"
                    } else {
                        "Voir les autres types (+)"
                    },
                color = MaterialTheme.colorScheme.primary,
            )
        },
        onClick =
            remember(showOtherTypes) {
                {
                    // Only this flag changes and the menu stays open, so the list grows or shrinks
                    // in place.
                    showOtherTypes.value = !showOtherTypes.value
                }
            },
    )
}
