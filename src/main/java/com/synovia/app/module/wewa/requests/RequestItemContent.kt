package com.synovia.app.module.wewa.requests

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.synovia.app.network.DriverRide
import com.synovia.app.network.SikaApi
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the per-index item lambda; index must lie within items, which may differ from the rides
 * state being refreshed.
 */
internal fun RequestItemContent(
    items: List<DriverRide>,
    api: SikaApi,
    coroutineScope: CoroutineScope,
    context: Context,
    loading: MutableState<Boolean>,
    knownMatched: MutableState<Set<String>>,
    rides: MutableState<List<DriverRide>>,
    error: MutableState<String?>
): @Composable (LazyItemScope.(Int) -> Unit) = { index ->
    val ride = items[index]
    // Reload the request list once the card's action is done
    RequestCard(ride, api) {
        // Reloads the whole request list after any card action.
        coroutineScope.refreshRequests(api, context, loading, knownMatched, rides, error)
    }
}
