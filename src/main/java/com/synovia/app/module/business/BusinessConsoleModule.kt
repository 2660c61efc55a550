/*
 * Builds the business console as a bottom-navigation scaffold around a NavHost with four routes,
 * of which only the deliveries list and the profile are tabs. The list screen leads to the
 * creation and tracking screens. The shipment picked for tracking is held in `pending`, which
 * survives activity recreation as JSON. A finished creation bumps `listRefresh`, which the list
 * receives as its refresh key. Every move goes through `redirectNext`, except the return from
 * creation, which pops the back stack.
 */
package com.synovia.app.module.business

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.serialization.json.Json

import com.synovia.app.network.B2bShipment
import com.synovia.app.platform.account.AccountType
import com.synovia.app.platform.dashboard.ConsoleContext
import com.synovia.app.platform.dashboard.ConsoleModule
import com.synovia.app.platform.ui.BottomDestination
import com.synovia.app.platform.ui.BottomNavScaffold

/** Module CONSOLE_ENTREPRISE : tableau "Livraisons" + création de course + profil. */
object BusinessConsoleModule : ConsoleModule {
    /**
     * Identifies this module as the console for `AccountType.BUSINESS` accounts.
     */
    override val type = AccountType.BUSINESS

    /**
     * NEW and TRACK are not in `destinations`, so they get no tab and can only be reached from the
     * list screen.
     */
    private object Routes {
        const val LIVRAISONS = "business/livraisons"
        const val NEW = "business/new"
        const val TRACK = "business/track"
        const val PROFILE = "business/profile"
    }

    /**
     * Only these two routes are shown as tabs.
     */
    private val destinations = listOf(
        BottomDestination(Routes.LIVRAISONS, "Livraisons", Icons.Filled.Home),
        BottomDestination(Routes.PROFILE, "Profil", Icons.Filled.Person),
    )

    @Composable
    override fun Content(ctx: ConsoleContext) {
        val nav = rememberNavController()
        // Read from back-stack state, so it updates on every navigation; it is null until the
        // NavHost has placed its first entry.
        val route = nav.currentBackStackEntryAsState().value?.destination?.route
        // Course sélectionnée dans la liste, affichée par l'écran de suivi ; gardée si l'activité est recréée.
        var pending by rememberSaveable(stateSaver = Saver<B2bShipment?, String>(
            save = { it?.let { shipment -> Json.encodeToString(B2bShipment.serializer(), shipment) } },
            restore = { Json.decodeFromString(B2bShipment.serializer(), it) },
        )) { mutableStateOf(null) }
        // Compteur incrémenté après une création pour rafraîchir la liste.
        var listRefresh by remember { mutableStateOf(0) }

        // Navigation vers une route en revenant à la destination de départ, avec sauvegarde/restauration d'état.
        fun redirectNext(target: String) {
            // Pops everything above the start destination (Livraisons) first, so the stack holds
            // at most Livraisons plus one screen. For example, list → track → Profil tab leaves
            // Livraisons, Profil.
            nav.navigate(target) {
                // `saveState` keeps the state of the popped screens so that `restoreState` can
                // bring it back when their route is opened again.
                popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                // Re-selecting the tab that is already on top does not push a second copy.
                launchSingleTop = true
                restoreState = true
            }
        }

        // Highlights the Livraisons tab while the creation or tracking screen is on top.
        BottomNavScaffold(
            destinations = destinations,
            // Écrans « enfants » (création / suivi) sans onglet : on garde Livraisons.
            currentRoute = if (route == Routes.NEW || route == Routes.TRACK) Routes.LIVRAISONS else route,
            onSelect = { selected -> redirectNext(selected) },
        ) {
            NavHost(
                navController = nav,
                startDestination = Routes.LIVRAISONS,
            ) {
                composable(Routes.LIVRAISONS) {
                    BusinessLivraisonsScreen(
                        api = ctx.container.api,
                        onCreate = { redirectNext(Routes.NEW) },
                        onShipmentClick = { shipment ->
                            pending = shipment
                            redirectNext(Routes.TRACK)
                        },
                        refreshKey = listRefresh,
                    )
                }
                // In `onDone`, the counter is incremented before popping, so the list comes back
                // with a new `refreshKey`. The pop lands on Livraisons because `redirectNext`
                // pushed NEW directly above it.
                composable(Routes.NEW) {
                    BusinessNewShipmentScreen(
                        api = ctx.container.api,
                        citySlug = ctx.container.citySlug,
                        onDone = {
                            listRefresh++
                            nav.popBackStack()
                        },
                    )
                }
                composable(Routes.TRACK) {
                    // If no shipment was selected, both tracking arguments are null.
                    // Keyed on the shipment, so a restored entry never shows the previous one's state.
                    key(pending?.id) {
                        BusinessTrackScreen(
                            api = ctx.container.api,
                            initialTracking = pending?.trackingNumber,
                            shipmentId = pending?.id,
                        )
                    }
                }
                // Unlike the other screens, the profile receives the whole context rather than
                // only the API.
                composable(Routes.PROFILE) { BusinessProfileScreen(ctx) }
            }
        }
    }
}
