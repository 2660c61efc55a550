/*
 * Saves store hours through the API and reports the outcome with a short toast.
 */
package com.synovia.app.module.merchant

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.synovia.app.network.SikaApi
import com.synovia.app.network.StoreDto
import com.synovia.app.network.StoreHoursRequest
import com.synovia.app.network.toUserMessage

internal suspend fun saveStoreHours(api: SikaApi, payload: StoreHoursRequest, context: Context, store: MutableState<StoreDto?>) {
    try {
        // State is replaced only when the call returns, so any failure keeps the previous store
        // value.
        store.value = api.saveStoreHours(payload)
        Toast.makeText(context, "Horaires enregistrés", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(context, e.toUserMessage(), Toast.LENGTH_SHORT).show()
    }
}
