/*
 * Routes every screen in the Markets flow through one Compose NavHost that starts on the store
 * list. Each destination gets the shared api plus callbacks that turn user actions into navigate
 * or popBackStack calls. Route strings come from Routes, where fixed paths and {placeholder}
 * patterns register destinations and builder functions fill in ids.
 */
package com.synovia.app.module.passenger.markets

import androidx.compose.runtime.Composable
import androidx.navigation.compose.composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.synovia.app.network.SikaApi

/**
 * Entry point for the Markets flow. Hosts a small NavHost over the store
 * list, the user's orders, a store's detail and order tracking.
 */
@Composable
fun MarketsScreen(api: SikaApi) {
    val nav = rememberNavController()
    NavHost(nav, startDestination = Routes.LIST) {
        composable(Routes.LIST) {
            StoreListScreen(
                api = api,
                onOpenStore     = { id -> nav.navigate(Routes.detail(id)) },
                onOpenActiveOrder = { orderId -> nav.navigate(Routes.track(orderId)) },
                onOpenMyOrders   = { nav.navigate(Routes.MY_ORDERS) },
            )
        }
        composable(Routes.MY_ORDERS) {
            MyOrdersScreen(
                api = api,
                onBack = { nav.popBackStack() },
                onOpenOrder = { orderId -> nav.navigate(Routes.track(orderId)) },
            )
        }
        // The placeholder name in DETAIL_FMT must equal the "storeId" key read here; if they
        // differ, the lookup yields null and the destination renders nothing.
        composable(Routes.DETAIL_FMT) { backstack ->
            val storeId = backstack.arguments?.getString("storeId") ?: return@composable
            StoreDetailScreen(
                api = api,
                storeId = storeId,
                onBack = { nav.popBackStack() },
                onOpenTrack = { orderId ->
                    nav.navigate(Routes.track(orderId)) {
                        // Pops everything above LIST before pushing tracking, so list → detail →
                        // track leaves the stack as list, track, and Back returns to the list.
                        popUpTo(Routes.LIST)
                    }
                },
            )
        }
        composable(Routes.TRACK_FMT) { backstack ->
            val orderId = backstack.arguments?.getString("orderId") ?: return@composable
            OrderTrackScreen(
                api = api,
                orderId = orderId,
                onBack = { nav.popBackStack() },
            )
        }
    }
}

/**
 * Each builder must produce the shape its *_FMT pattern matches, for example detail("42") gives
 * "markets/detail/42", read back as storeId "42".
 */
private object Routes {
    const val LIST              = "markets/list"
    const val MY_ORDERS         = "markets/my-orders"
    const val DETAIL_FMT        = "markets/detail/{storeId}"
    const val TRACK_FMT         = "markets/track/{orderId}"

    fun detail(storeId: String) = "markets/detail/$storeId"
    fun track(orderId: String)  = "markets/track/$orderId"
}
