/*
 * Builds the passenger console as a bottom-tab shell in which each of five route strings maps to
 * one screen. Content creates a navigation controller, passes its current route to
 * BottomNavScaffold so the active tab can be marked, and sends tab selections back through that
 * controller. The NavHost inside the scaffold then draws the screen for the current route. The
 * home screen can also switch to the markets tab, using the same navigation options as a tab tap.
 */
package com.synovia.app.module.passenger

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import com.synovia.app.module.passenger.home.HomeScreen
import com.synovia.app.module.passenger.markets.MarketsScreen
import com.synovia.app.module.passenger.messages.MessagesScreen
import com.synovia.app.module.passenger.profile.ProfileScreen
import com.synovia.app.module.passenger.trips.TripsScreen
import com.synovia.app.platform.account.AccountType
import com.synovia.app.platform.dashboard.ConsoleContext
import com.synovia.app.platform.dashboard.ConsoleModule
import com.synovia.app.platform.ui.BottomDestination
import com.synovia.app.platform.ui.BottomNavScaffold

/**
 * Module **Passager** : accueil, marchés, courses passées, messages, profil.
 * Routage interne par onglets.
 */
object PassengerConsoleModule : ConsoleModule {

    override val type: AccountType = AccountType.PASSENGER

    /**
     * These strings are the one key shared by the tab list, the scaffold's current route and the
     * NavHost entries, so a mismatch leaves a tab with no screen or never marked as current.
     */
    private object Routes {
        const val HOME = "passenger/home"
        const val MARKETS = "passenger/markets"
        const val TRIPS = "passenger/trips"
        const val MESSAGES = "passenger/messages"
        const val PROFILE = "passenger/profile"
    }

    private val destinations = listOf(
        BottomDestination(Routes.HOME, "Accueil", Icons.Filled.Home),
        BottomDestination(Routes.MARKETS, "Marchés", Icons.Filled.ShoppingCart),
        BottomDestination(Routes.TRIPS, "Historique", Icons.Filled.DateRange),
        BottomDestination(Routes.MESSAGES, "Messages", Icons.Filled.Email),
        BottomDestination(Routes.PROFILE, "Profil", Icons.Filled.Person),
    )

    @Composable
    override fun Content(ctx: ConsoleContext) {
        val navController = rememberNavController()
        // Read as state, so every navigation recomposes the scaffold; before any entry exists,
        // currentRoute is null.
        val entry by navController.currentBackStackEntryAsState()

        BottomNavScaffold(
            destinations = destinations,
            currentRoute = entry?.destination?.route,
            onSelect = { route ->
                navController.navigate(route) {
                    // Pops back to the start destination and saves the popped screens' state, so
                    // going Home, Markets, Trips leaves only Home and Trips on the stack.
                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    // Tapping the tab that is already showing does not push a second copy.
                    launchSingleTop = true
                    // Brings back the state saved when this tab was last left.
                    restoreState = true
                }
            },
        ) {
            // HOME is the destination that findStartDestination resolves to in both popUpTo calls.
            NavHost(navController, startDestination = Routes.HOME) {
                composable(Routes.HOME) {
                    HomeScreen(
                        container = ctx.container,
                        onOpenMarkets = {
                            navController.navigate(Routes.MARKETS) {
                                // Repeats the tab options so this button behaves exactly like
                                // tapping the Markets tab.
                                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        },
                    )
                }
                composable(Routes.MARKETS) { MarketsScreen(ctx.container.api) }
                composable(Routes.TRIPS) { TripsScreen(ctx.container.api) }
                composable(Routes.MESSAGES) { MessagesScreen(ctx.container) }
                composable(Routes.PROFILE) { ProfileScreen(ctx) }
            }
        }
    }
}
