/*
 * Fetches a bitmap from a URL off the main thread and shows it cropped to the given modifier, or a
 * surface-variant box while loading and when there is no image. produceState keyed on the URL
 * holds the loaded bitmap, and the composable reads that state to choose one of its two branches.
 */
package com.synovia.app.platform.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** An image fetched from [url]; a null URL, or one that fails to load, shows a plain tinted box. */
@Composable
fun RemoteImage(url: String?, contentDescription: String?, modifier: Modifier = Modifier) {
    // Keyed on url, so a new URL restarts the load and resets the value to null. The box shows
    // until the new bitmap arrives.
    val image by produceState<ImageBitmap?>(null, url) {
        value = url?.let {
            withContext(Dispatchers.IO) {
                runCatching { URL(it).openStream().use { s -> BitmapFactory.decodeStream(s) }?.asImageBitmap() }
                    .getOrNull()
            }
        }
    }
    // Copied to a local because a delegated property cannot be smart-cast to non-null.
    val shown = image
    if (shown != null) {
        Image(shown, contentDescription, modifier, contentScale = ContentScale.Crop)
    } else {
        Box(modifier.background(MaterialTheme.colorScheme.surfaceVariant))
    }
}
