/*
 * Provides the console for the RESTAURANT account type as a bottom-navigation scaffold over its
 * own navigation host with three routes. The current route is read from that host's back stack so
 * the scaffold knows which tab is selected. Selecting a tab navigates the same inner controller.
 * The catalogue and orders screens receive the container's API, while the profile screen receives
 * the whole console context.
 */
package com.synovia.app.module.merchant

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import com.synovia.app.platform.account.AccountType
import com.synovia.app.platform.dashboard.ConsoleContext
import com.synovia.app.platform.dashboard.ConsoleModule
import com.synovia.app.platform.ui.BottomDestination
import com.synovia.app.platform.ui.BottomNavScaffold

/**
 * Console marchand : Catalogue · Commandes · Profil.
 * L'écran d'entrée est le catalogue (première destination).
 */
object MerchantConsoleModule : ConsoleModule {
    override val type = AccountType.RESTAURANT

    private object Routes {
        const val CATALOGUE = "merchant/catalogue"
        const val ORDERS = "merchant/orders"
        const val PROFILE = "merchant/profile"
    }

    /**
     * Each route here must match a composable registered in the NavHost below, or navigating to it
     * throws.
     */
    private val destinations = listOf(
        BottomDestination(Routes.CATALOGUE, "Catalogue", Icons.Filled.List),
        BottomDestination(Routes.ORDERS, "Commandes", Icons.Filled.Home),
        BottomDestination(Routes.PROFILE, "Profil", Icons.Filled.Person),
    )

    @Composable
    override fun Content(ctx: ConsoleContext) {
        // This controller is remembered across recompositions and drives only the tabs of this
        // console.
        val inner = rememberNavController()
        val backStack by inner.currentBackStackEntryAsState()
        // The route is null until a back stack entry exists, so the scaffold then gets no current
        // route.
        val route = backStack?.destination?.route

        BottomNavScaffold(
            destinations = destinations,
            currentRoute = route,
            onSelect = { target ->
                inner.navigate(target) {
                    // Popping to the start destination keeps the stack short while saving the
                    // popped tabs' state: catalogue → orders → profile leaves catalogue, profile.
                    popUpTo(inner.graph.findStartDestination().id) { saveState = true }
                    // Reselecting the tab already on top does not push a second copy.
                    launchSingleTop = true
                    // Restores the state saved when this tab was last popped.
                    restoreState = true
                }
            },
        ) {
            // The catalogue is both the first screen shown and the popUpTo target used above.
            NavHost(navController = inner, startDestination = Routes.CATALOGUE) {
                composable(Routes.CATALOGUE) {
                    CatalogueScreen(api = ctx.container.api)
                }
                composable(Routes.ORDERS) {
                    MerchantOrdersScreen(api = ctx.container.api)
                }
                composable(Routes.PROFILE) {
                    MerchantProfileScreen(ctx)
                }
            }
        }
    }
}
