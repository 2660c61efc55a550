/*
 * Hosts the Messages tab as a two-route navigation graph: the ride list at "messages" and one
 * ride's thread at "messages/{rideId}". The MessagesViewModel is created above the NavHost, so the
 * same instance stays in place while the user moves between the two routes. Its rides flow is
 * collected once here and handed down as a State.
 */
package com.synovia.app.module.passenger.messages

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.synovia.app.di.AppContainer

/**
 * Onglet Messages : la liste des courses ("messages"), puis le fil d'une course
 * ("messages/{rideId}").
 */
@Composable
fun MessagesScreen(container: AppContainer) {
    val nav = rememberNavController()
    val vm: MessagesViewModel = viewModel(factory = viewModelFactory { initializer { MessagesViewModel(container.api) } })
    val rides = vm.rides.collectAsState()
    NavHost(nav, startDestination = "messages") {
        composable("messages") { entry ->
            // Recharge la liste à chaque retour sur elle.
            LaunchedEffect(Unit) { vm.load() }
            MessagesScreenRidesContent(rides, nav, entry)
        }
        // The detail route receives its back-stack entry, whose arguments carry the rideId path
        // segment.
        composable("messages/{rideId}") { entry -> MessagesScreenDetailContent(container, entry) }
    }
}
