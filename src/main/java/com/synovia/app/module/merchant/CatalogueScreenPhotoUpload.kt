/*
 * Creates a product, first uploading its optional photo. The photo bytes are read through the
 * content resolver, sent as a multipart file part, and the returned URL goes into a copy of the
 * create request. On success, showAdd is set false and the store and products are reloaded, while
 * any exception ends in an error toast. Because invoke suspends, the caller supplies the
 * coroutine, and the scope argument goes unused.
 */
package com.synovia.app.module.merchant

import android.widget.Toast
import com.synovia.app.network.toUserMessage
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

internal class CatalogueScreenPhotoUpload(
    private val photoUri: android.net.Uri?,
    private val context: android.content.Context,
    private val api: com.synovia.app.network.SikaApi,
    private val request: com.synovia.app.network.StoreProductCreate,
    private val showAdd: androidx.compose.runtime.MutableState<Boolean>,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val store: androidx.compose.runtime.MutableState<com.synovia.app.network.StoreDto?>,
    private val products: androidx.compose.runtime.MutableState<List<com.synovia.app.network.StoreProduct>>,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        try {
            val imageUrl = photoUri?.let {
                // A photo that can't be opened aborts the whole creation
                val bytes = context.contentResolver.openInputStream(it)
                    ?.use { s -> s.readBytes() } ?: return
                // When the resolver reports no type, the part is labelled image/jpeg.
                val mime = context.contentResolver.getType(it) ?: "image/jpeg"
                val part = okhttp3.MultipartBody.Part.createFormData(
                    "file", "plat.jpg",
                    bytes.toRequestBody(mime.toMediaType())
                )
                api.upload(part).url
            }
            // With no photo, imageUrl is null, so the copied request carries a null photoUrl.
            api.createProduct(request.copy(photoUrl = imageUrl))
            showAdd.value = false
            reload(api, loading, error, store, products)
        } catch (e: Exception) {
            Toast.makeText(context, e.toUserMessage(), Toast.LENGTH_SHORT).show()
        }
    }
}
