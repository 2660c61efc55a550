package com.synovia.app.platform.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/** One tab of a console's bottom bar; [route] is the NavHost route it opens. */
data class BottomDestination(val route: String, val label: String, val icon: ImageVector)

/** A console's frame: its content above a bar of tabs, with the tab of [currentRoute] selected. */
@Composable
fun BottomNavScaffold(
    destinations: List<BottomDestination>,
    currentRoute: String?,
    onSelect: (String) -> Unit,
    content: @Composable () -> Unit,
) {
    Scaffold(
        bottomBar = {
            NavigationBar {
                destinations.forEach { d ->
                    NavigationBarItem(
                        selected = d.route == currentRoute,
                        onClick = { onSelect(d.route) },
                        icon = { Icon(d.icon, contentDescription = null) },
                        label = { Text(d.label) },
                    )
                }
            }
        },
    ) { padding ->
        Box(Modifier.padding(padding)) { content() }
    }
}
