/*
 * Submits an order review: invoke first uploads the picked photo, if any, through currentPhotoUrl,
 * then posts the score, the trimmed comment and the photo URL, and passes the tokens earned to
 * onEarned. Results go back through the shared MutableState fields: done on success, error with a
 * message on failure, and busy is only ever cleared here.
 */
package com.synovia.app.module.passenger.markets

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.synovia.app.network.OrderReviewRequest
import com.synovia.app.network.SikaApi
import com.synovia.app.network.toUserMessage
import kotlinx.coroutines.CancellationException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Optionally upload the attached photo, then post the order review. */
class ReviewSubmitAction(
    private val context: Context,
    private val api: SikaApi,
    private val orderId: String,
    private val onEarned: (Int) -> Unit,
    private val photoUri: MutableState<Uri?>,
    private val score: MutableState<Int>,
    private val comment: MutableState<String>,
    private val done: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val busy: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        try {
            var photoUrl = currentPhotoUrl()
            val resp = api.reviewOrder(orderId, OrderReviewRequest(score.value, comment.value.trim(), photoUrl))
            done.value = true
            onEarned(resp.tokensEarned)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates; the generic catch below would
            // otherwise turn it into an error message.
            throw e
        } catch (e: Exception) {
            // A failed photo upload also ends here, so no review is posted.
            error.value = e.toUserMessage("Avis impossible")
        } finally {
            // Runs on success, failure and cancellation alike.
            busy.value = false
        }
    }

    /** Uploads the picked photo (if any) and returns its URL, else null. */
    private suspend fun currentPhotoUrl(): String? {
        val uri = photoUri.value ?: return null
        // If the stream cannot be opened, this returns null and the review is posted without a
        // photo instead of failing.
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
        // An unknown content type falls back to JPEG, and the part is always named avis.jpg.
        val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
        val part = MultipartBody.Part.createFormData(
            "file", "avis.jpg", bytes.toRequestBody(mime.toMediaType())
        )
        return api.upload(part).url
    }
}
