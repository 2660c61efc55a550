/*
 * Sets the store's position from a chosen search result with two API calls, then clears the search
 * state.
 */
package com.synovia.app.module.merchant

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.synovia.app.network.PlaceSearch
import com.synovia.app.network.SikaApi
import com.synovia.app.network.StoreDto
import com.synovia.app.network.StoreLocationRequest
import com.synovia.app.network.StorePatchRequest
import com.synovia.app.network.toUserMessage

internal suspend fun setPlace(api: SikaApi, p: PlaceSearch, context: Context, store: MutableState<StoreDto?>, positionQuery: MutableState<String>, positionResults: MutableState<List<PlaceSearch>>) {
    try {
        // Location text is the name, plus ", commune" when one exists; store takes each response
        // in turn, so the second one remains.
        store.value = api.patchStore(StorePatchRequest(location = p.name + (p.commune?.let { ", $it" } ?: "")))
        store.value = api.setStoreLocation(StoreLocationRequest(p.lat, p.lon))
        // Reached only if both calls succeed; a failure in the second leaves the first update
        // applied.
        positionQuery.value = ""
        positionResults.value = emptyList()
        Toast.makeText(context, "Position enregistrée", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(context, e.toUserMessage(), Toast.LENGTH_SHORT).show()
    }
}
