/*
 * Shows the merchant's catalogue and the dialogs that add or delete a product. reload fetches the
 * store and then its product list into MutableState holders, and both the screen and its helpers
 * share those holders. CatalogueScreen creates the holders and runs reload once when the screen is
 * first composed. It then passes the same holders to the per-item content, the delete callback and
 * the photo-upload block, so any of them can refresh the list. The add form keeps its fields in
 * local state and clears them each time the dialog opens.
 */
package com.synovia.app.module.merchant

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.synovia.app.network.SikaApi
import com.synovia.app.network.StoreDto
import com.synovia.app.network.StoreProduct
import com.synovia.app.network.StoreProductCreate
import com.synovia.app.network.toUserMessage
import com.synovia.app.platform.ui.PhotoActionButton
import kotlinx.coroutines.launch

/** Recharge la boutique et tous ses produits (inactifs compris) ; un échec remplit error. */
internal suspend fun reload(
    api: SikaApi,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    store: MutableState<StoreDto?>,
    products: MutableState<List<StoreProduct>>,
) {
    // Set before the network calls; the screen uses this flag to show its spinner only while the
    // product list is still empty.
    loading.value = true
    try {
        // The store is fetched first. If that call throws, the product request is never made and
        // products keeps its previous value.
        store.value = api.merchantStore()
        products.value = api.merchantProducts()
        // Cleared only when both calls succeed, so an earlier error message disappears after a
        // good reload.
        error.value = null
    } catch (e: Exception) {
        error.value = e.toUserMessage("Impossible de charger le catalogue.")
    } finally {
        // In finally so the flag also drops after a failure; otherwise the spinner would never go
        // away.
        loading.value = false
    }
}

/** Catalogue du commerce : produits, ajout avec photo, activation, promo et suppression. */
@Composable
fun CatalogueScreen(api: SikaApi) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts true so the spinner is visible before the first reload has even begun.
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val store = remember { mutableStateOf<StoreDto?>(null) }
    val products = remember { mutableStateOf<List<StoreProduct>>(emptyList()) }
    // Kept as a state object rather than a delegate because the upload block receives the holder
    // itself.
    val showAdd = remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    var price by remember { mutableStateOf("") }
    var photo by remember { mutableStateOf<Uri?>(null) }
    // Demande de confirmation de suppression (produit ciblé ; null = aucune).
    var confirmDelete by remember { mutableStateOf<StoreProduct?>(null) }

    // A Unit key runs the load once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) { reload(api, loading, error, store, products) }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(store.value?.name ?: "Catalogue", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        // The form is reset before it opens so a previous draft or photo is not submitted again.
        Button(onClick = { name = ""; desc = ""; price = ""; photo = null; showAdd.value = true }) { Text("+ Ajouter") }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The spinner shows only on the first load; later reloads keep the list on screen.
        if (loading.value && products.value.isEmpty()) CircularProgressIndicator()
        else if (products.value.isEmpty()) Text("Aucun produit pour l'instant.")
        // Item lambdas index into this snapshot, so a delete targets the product that was drawn,
        // even if products.value is replaced before the click.
        val list = products.value
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(list.size, contentType = CatalogueItemsContentType(CatalogueItemsDefaultContentType, list)) { index ->
                CatalogueItemContent(list, index, scope, api, context, loading, error, store, products)
                // Only records the target; nothing is deleted until the confirmation dialog is
                // accepted.
                TextButton(onClick = { confirmDelete = list[index] }) {
                    Text("Supprimer", color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }

    // The dialog stays open while a target is set, and each of its buttons clears the target
    // afterwards.
    confirmDelete?.let { p ->
        AlertDialog(
            onDismissRequest = { confirmDelete = null },
            confirmButton = {
                TextButton(onClick = {
                    CatalogueScreenDeleteCallback(scope, api, p, context, loading, error, store, products)()
                    confirmDelete = null
                }) { Text("Supprimer", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = null }) { Text("Annuler") }
            },
            title = { Text("Supprimer le produit ?") },
        )
    }

    if (showAdd.value) {
        // Price text holds only digits because of the filter below, so toIntOrNull fails only when
        // the field is empty or the number overflows Int. For example, "" or "99999999999" becomes
        // 0, which keeps Enregistrer disabled, while "1500" enables it.
        AlertDialog(
            onDismissRequest = { showAdd.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val request = StoreProductCreate(name = name.trim(), ingredients = desc.trim(), basePriceFc = price.toIntOrNull() ?: 0)
                        scope.launch(block = CatalogueScreenPhotoUpload(photo, context, api, request, showAdd, loading, error, store, products))
                    },
                    enabled = name.isNotBlank() && (price.toIntOrNull() ?: 0) > 0
                ) { Text("Enregistrer") }
            },
            dismissButton = {
                TextButton(onClick = { showAdd.value = false }) { Text("Annuler") }
            },
            title = { Text("Nouveau produit") },
            text = {
                Column {
                    OutlinedTextField(name, { name = it }, label = { Text("Nom (ex : Poulet Moambe)") }, singleLine = true)
                    Spacer(Modifier.height(10.dp))
                    OutlinedTextField(desc, { desc = it }, label = { Text("Composition (ingrédients)") }, singleLine = false)
                    Spacer(Modifier.height(10.dp))
                    OutlinedTextField(
                        price,
                        { price = it.filter { c -> c.isDigit() } },
                        label = { Text("Prix (FC)") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    Spacer(Modifier.height(10.dp))
                    // A null uri (the picker was cancelled) leaves the earlier photo in place.
                    PhotoActionButton(if (photo == null) "Ajouter une photo" else "Changer la photo", { uri -> if (uri != null) photo = uri })
                }
            },
        )
    }
}
