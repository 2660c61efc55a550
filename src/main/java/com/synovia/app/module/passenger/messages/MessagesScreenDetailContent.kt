/*
 * Reads the "rideId" string from the back-stack entry's arguments and shows ChatScreen for that
 * thread; if the argument is missing, nothing is drawn.
 */
package com.synovia.app.module.passenger.messages

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.synovia.app.di.AppContainer

@Composable
internal fun AnimatedContentScope.MessagesScreenDetailContent(
    container: AppContainer,
    entry: NavBackStackEntry,
) {
    entry.arguments?.getString("rideId")?.let { rideId ->
        ChatScreen(container = container, rideId = rideId, title = "Fil de discussion")
    }
}
