/*
 * Builds the driver console: a bottom bar with five tabs whose selection drives one NavHost that
 * shows each tab's screen. The scaffold reports the chosen route, the controller navigates to it,
 * and the route of the current back stack entry flows back to the scaffold to mark the active tab.
 * Screens get the whole context, its container or only the container's api.
 */
package com.synovia.app.module.wewa

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import com.synovia.app.module.wewa.earnings.EarningsScreen
import com.synovia.app.module.wewa.home.DriverHomeScreen
import com.synovia.app.module.wewa.market.MarketScreen
import com.synovia.app.module.wewa.profile.WewaProfileScreen
import com.synovia.app.module.wewa.requests.RequestsScreen
import com.synovia.app.platform.account.AccountType
import com.synovia.app.platform.dashboard.ConsoleContext
import com.synovia.app.platform.dashboard.ConsoleModule
import com.synovia.app.platform.ui.BottomDestination
import com.synovia.app.platform.ui.BottomNavScaffold

/**
 * Wewa Driver Console — 5 onglets : Accueil, Livraisons, Demandes, Gains, Profil.
 */
object WewaConsoleModule : ConsoleModule {
    override val type = AccountType.WEWA

    /**
     * List order is the tab order; each route here must also be registered in the NavHost below so
     * that selecting its tab has a destination.
     */
    private val destinations = listOf(
        BottomDestination(Routes.HOME, "Accueil", Icons.Filled.Home),
        BottomDestination(Routes.MARKET, "Livraisons", Icons.Filled.ShoppingCart),
        BottomDestination(Routes.REQUESTS, "Demandes", Icons.Filled.Notifications),
        BottomDestination(Routes.EARNINGS, "Gains", Icons.Filled.List),
        BottomDestination(Routes.PROFILE, "Profil", Icons.Filled.Person)
    )

    @Composable
    override fun Content(ctx: ConsoleContext) {
        val nav = rememberNavController()
        val backStack by nav.currentBackStackEntryAsState()
        // Null before the graph has an entry, in which case the scaffold receives no current
        // route.
        val route = backStack?.destination?.route

        BottomNavScaffold(
            destinations = destinations,
            currentRoute = route,
            onSelect = { target ->
                nav.navigate(target) {
                    // Pops everything above the start destination and saves the popped tab's
                    // state, so the stack holds at most home plus the selected tab.
                    popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                    // Reselecting the visible tab does not push a second copy.
                    launchSingleTop = true
                    // Brings back state saved at a previous pop, so going Gains, then Profil, then
                    // Gains shows Gains as it was left.
                    restoreState = true
                }
            }
        ) {
            // This start route is the destination that popUpTo targets above.
            NavHost(navController = nav, startDestination = Routes.HOME) {
                composable(Routes.HOME) { DriverHomeScreen(ctx.container) }
                composable(Routes.MARKET) { MarketScreen(ctx.container.api) }
                composable(Routes.REQUESTS) { RequestsScreen(ctx.container.api) }
                composable(Routes.EARNINGS) { EarningsScreen(ctx.container.api) }
                composable(Routes.PROFILE) { WewaProfileScreen(ctx) }
            }
        }
    }

    private object Routes {
        const val HOME = "wewa/home"
        const val MARKET = "wewa/market"
        const val REQUESTS = "wewa/requests"
        const val EARNINGS = "wewa/earnings"
        const val PROFILE = "wewa/profile"
    }
}
