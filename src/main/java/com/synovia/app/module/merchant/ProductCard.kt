/*
 * Draws one product of the merchant's catalogue as a card and turns its two buttons into product
 * updates. ToggleActiveAction and PromoAction each wrap a CatalogueScreenPatchCallback built from
 * the same screen state. Each sends a StoreProductPatch that carries only the fields it changes.
 * ProductCard receives both as plain function values and does no network work itself. The promo
 * dialog keeps its own text fields, accepts digits only and clears them after confirming.
 */
package com.synovia.app.module.merchant

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.synovia.app.network.SikaApi
import com.synovia.app.network.StoreDto
import com.synovia.app.network.StoreProduct
import com.synovia.app.network.StoreProductPatch
import com.synovia.app.platform.ui.RemoteImage
import kotlinx.coroutines.CoroutineScope

/** Action « Désactiver / Réactiver » d'une fiche : n'envoie que `active`, inversé. */
internal class ToggleActiveAction(
    scope: CoroutineScope, api: SikaApi, private val product: StoreProduct, context: Context,
    loading: MutableState<Boolean>, error: MutableState<String?>,
    store: MutableState<StoreDto?>, products: MutableState<List<StoreProduct>>,
) : () -> Unit {
    /**
     * The patch callback is built once per action object, from the product snapshot passed in.
     */
    private val patch = CatalogueScreenPatchCallback(scope, api, product, context, loading, error, store, products)
    /**
     * The value sent is the inverse of the captured product's flag: a product built with active =
     * true sends active = false.
     */
    override fun invoke() = patch(StoreProductPatch(active = !product.active))
}

/** Action « Promo » d'une fiche : prix promo (FC) et durée (heures) ; le serveur fixe la fin. */
internal class PromoAction(
    scope: CoroutineScope, api: SikaApi, product: StoreProduct, context: Context,
    loading: MutableState<Boolean>, error: MutableState<String?>,
    store: MutableState<StoreDto?>, products: MutableState<List<StoreProduct>>,
) : (Int, Int) -> Unit {
    private val patch = CatalogueScreenPatchCallback(scope, api, product, context, loading, error, store, products)
    /**
     * Only the promo price and the duration in hours are sent; no end time goes out.
     */
    override fun invoke(promoPriceFc: Int, promoHours: Int) = patch(StoreProductPatch(promoPriceFc = promoPriceFc, promoHours = promoHours))
}

/** Fiche produit du catalogue marchand : photo, prix, état, boutons activer et promo. */
@Composable
internal fun ProductCard(p: StoreProduct, toggle: () -> Unit, promo: (Int, Int) -> Unit) {
    // Dialog state is per card, so each product's promo dialog is independent; it resets when the
    // card leaves composition.
    var showPromo by remember { mutableStateOf(false) }
    var promoPrice by remember { mutableStateOf("") }
    var promoHours by remember { mutableStateOf("") }

    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The image row exists only when there is a photo URL, so cards without a photo are
            // shorter.
            p.photoUrl?.let { RemoteImage(url = it, contentDescription = p.name, modifier = Modifier.fillMaxWidth().height(120.dp)) }
            Text(p.name, fontWeight = FontWeight.Bold)
            if (p.ingredients.isNotBlank()) Text(p.ingredients, style = MaterialTheme.typography.bodySmall)
            // Sur promo, priceFc est le prix promo et basePriceFc le prix d'origine.
            Text(if (p.onPromo) "${p.priceFc} FC · promo (au lieu de ${p.basePriceFc} FC)" else "${p.priceFc} FC")
            // An inactive product stays listed, marked with "Inactif" in the error colour.
            if (!p.active) Text("Inactif", color = MaterialTheme.colorScheme.error)
            Row {
                // The button text depends on the product's state; it comes from ProductToggleText
                // and ProductPromoText.
                TextButton(onClick = toggle) { ProductToggleText(p) }
                TextButton(onClick = { showPromo = true }) { ProductPromoText(p) }
            }
        }
    }

    if (showPromo) {
        // Confirming sends empty or unparsable fields as 0, e.g. price "" and hours "24" call
        // promo(0, 24), then clears both fields. "Annuler" or a dismiss only hides the dialog, so
        // the typed values are still there when it opens again.
        AlertDialog(
            onDismissRequest = { showPromo = false },
            confirmButton = {
                TextButton(onClick = {
                    promo(promoPrice.toIntOrNull() ?: 0, promoHours.toIntOrNull() ?: 0)
                    showPromo = false; promoPrice = ""; promoHours = ""
                }) { Text("Lancer la promo") }
            },
            dismissButton = {
                TextButton(onClick = { showPromo = false }) { Text("Annuler") }
            },
            text = {
                Column {
                    // Non-digits are dropped on each edit, so pasting "1 500" stores "1500"; a
                    // value too large for Int makes toIntOrNull return null, which is sent as 0.
                    OutlinedTextField(
                        promoPrice,
                        { promoPrice = it.filter { c -> c.isDigit() } },
                        label = { Text("Nouveau prix en promo (FC)") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    Spacer(Modifier.height(10.dp))
                    // The duration field uses the same digits-only filter.
                    OutlinedTextField(
                        promoHours,
                        { promoHours = it.filter { c -> c.isDigit() } },
                        label = { Text("Durée (heures)") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                }
            },
        )
    }
}
