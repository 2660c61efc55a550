package com.synovia.app.platform.auth

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.synovia.app.network.SikaApi
import java.time.format.DateTimeFormatter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import kotlin.math.max

// ── Communes de Kinshasa ────────────────────────────────────────────────────
// Valeur affichée = code envoyé (ASCII).
private val COMMUNES: List<Pair<String, String>> = listOf(
    "Bandalungwa" to "bandalungwa", "Barumbu" to "barumbu", "Bumbu" to "bumbu",
    "Gombe" to "gombe", "Kalamu" to "kalamu", "Kasa-Vubu" to "kasa-vubu",
    "Kimbanseke" to "kimbanseke", "Kinshasa" to "kinshasa",
    "Kintambo" to "kintambo", "Kisenso" to "kisenso", "Lemba" to "lemba",
    "Limete" to "limete", "Lingwala" to "lingwala", "Makala" to "makala",
    "Maluku" to "maluku", "Masina" to "masina", "Matete" to "matete",
    "Mont Ngafula" to "mont-ngafula", "Ndjili" to "ndjili", "Ngaba" to "ngaba",
    "Ngaliema" to "ngaliema", "Nsele" to "nsele", "Selembao" to "selembao",
)

// Villes : valeur affichée = code envoyé (ASCII).
val CITIES: List<Pair<String, String>> = listOf(
    "Kinshasa" to "kinshasa",
    "Bunia" to "bunia",
    "Matadi" to "matadi",
    "Muanda" to "muanda",
)

// Communes propres à chaque ville (seule « Centre-ville » hors Kinshasa).
val COMMUNES_BY_CITY: Map<String, List<Pair<String, String>>> = mapOf(
    "kinshasa" to COMMUNES,
    "bunia" to listOf("Centre-ville" to "centre-ville"),
    "matadi" to listOf("Centre-ville" to "centre-ville"),
    "muanda" to listOf("Centre-ville" to "centre-ville"),
)

// accountType (code) et libellé affiché.
val PRIMARY_TYPES: List<Pair<String, String>> = listOf("PASSENGER" to "Client", "WEWA" to "Wewa (moto-taxi)")
val OTHER_TYPES: List<Pair<String, String>> = listOf(
    "RESTAURANT" to "Restaurant", "EPICERIE" to "Épicerie", "BUSINESS" to "Entreprise (livraison B2B)",
)
/**
 * All codes are distinct, so no label overwrites another.
 */
private val ACCOUNT_LABELS = (PRIMARY_TYPES + OTHER_TYPES).associate { it.first to it.second }
/**
 * A null or unknown code shows "Choisir".
 */
private fun typeLabel(t: String?) = ACCOUNT_LABELS[t] ?: "Choisir"

val DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

private fun isDrcPhone(raw: String): Boolean {
    val d = raw.filter { it.isDigit() }
    // Only digits count, so "+243 81 234 5678" becomes 243812345678 and passes: prefix 243 plus 9
    // digits. A number written "00243…" fails because it starts with 00.
    return d.startsWith("243") && d.removePrefix("243").length == 9
}

/** Miniature ≤512 px depuis un Uri. */
private fun loadThumb(context: Context, uri: Uri?): Bitmap? {
    if (uri == null) return null
    // Null if the stream cannot be opened or the bytes do not decode as an image.
    val bmp = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        ?: return null
    // Images already within 512 px are returned as decoded, without a copy.
    if (bmp.width <= 512 && bmp.height <= 512) return bmp
    // The longer side is scaled to exactly 512 and the ratio is kept: 2048×1024 gives s = 0.25, so
    // 512×256.
    val s = 512f / max(bmp.width, bmp.height)
    return Bitmap.createScaledBitmap(bmp, (bmp.width * s).toInt(), (bmp.height * s).toInt(), true)
}

/** Téléverse une image Uri ; renvoie l'URL (null si Uri absent ou illisible). */
suspend fun uploadImage(api: SikaApi, context: Context, uri: Uri?): String? {
    if (uri == null) return null
    // The whole file is read into memory before sending.
    val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
    // When the resolver reports no type, JPEG is assumed.
    val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
    val body = bytes.toRequestBody(mime.toMediaType())
    // The part name "file" and the name "photo.jpg" stay the same whatever the real MIME type.
    val part = MultipartBody.Part.createFormData("file", "photo.jpg", body)
    return api.upload(part).url
}

// Tab passe le focus au champ suivant ; Maj+Tab garde le comportement par défaut.
private fun Modifier.tabNext(next: FocusRequester): Modifier =
    onPreviewKeyEvent { event ->
        if (event.type == KeyEventType.KeyDown && event.key == Key.Tab && !event.isShiftPressed) {
            // Returning true consumes the Tab so the default focus move does not also run. Only
            // KeyDown is handled, so the KeyUp passes through.
            next.requestFocus(); true
        } else false
    }

/** Pilule de sélection — remplie (primary) avec coche si sélectionnée. */
@Composable
private fun ChartePill(selected: Boolean, label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(28.dp)
    val bg = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface
    val fg = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
    val border = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
    Row(
        modifier
            .background(bg, shape)
            .border(1.dp, border, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        if (selected) {
            // No content description: the label text next to it carries the meaning.
            Icon(Icons.Filled.Check, null, modifier = Modifier.size(16.dp), tint = fg)
        }
        Text(label, color = fg, fontWeight = FontWeight.SemiBold)
    }
}
