package com.synovia.app.module.passenger.markets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// ─── Mes commandes ───────────────────────────────────────────────────────────

internal val orderBackIcon: @Composable () -> Unit =
    { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Retour") }

/**
 * The 50-character minimum appears only in this label; nothing here checks the comment's length.
 */
internal val orderCommentLabel: @Composable () -> Unit =
    { Text("Commentaire (50 caractères minimum)") }

internal val orderBackIcon2: @Composable () -> Unit =
    { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Retour") }

/**
 * The RowScope receiver lets this be passed directly as a Button content slot.
 */
internal val orderFollowLabel: @Composable RowScope.() -> Unit = { Text("Suivre") }
