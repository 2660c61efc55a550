/*
 * Toggles the store's open flag by patching the opposite of the given snapshot's value and storing
 * the API's reply.
 */
package com.synovia.app.module.merchant

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.synovia.app.network.SikaApi
import com.synovia.app.network.StoreDto
import com.synovia.app.network.StorePatchRequest
import com.synovia.app.network.toUserMessage

internal suspend fun setStoreOpen(api: SikaApi, s: StoreDto, context: Context, store: MutableState<StoreDto?>) {
    try {
        store.value = api.patchStore(StorePatchRequest(isOpen = !s.isOpen))
    } catch (e: Exception) {
        Toast.makeText(context, e.toUserMessage(), Toast.LENGTH_SHORT).show()
    }
}
