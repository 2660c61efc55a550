package com.synovia.app.module.merchant

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun CatalogueScreen(onBack: () -> Unit, vm: MerchantViewModel = viewModel()) {
    val ui by vm.ui.collectAsStateWithLifecycle()
    // These fields live in remember, so they survive recomposition but are lost when the screen
    // leaves composition.
    var showAdd by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    var price by remember { mutableStateOf("") }
    // Demande de confirmation de suppression (id ciblé ; 0L = aucune).
    var confirmDeleteId by remember { mutableStateOf(0L) }
    // Produit visé par la promo (0L = aucun).
    var promoItemId by remember { mutableStateOf(0L) }
    var promoPrice by remember { mutableStateOf("") }
    var promoHours by remember { mutableStateOf("") }

    MerchantScaffold(title = "Catalogue", onBack = onBack) {
        Button(onClick = { showAdd = true }) { Text("+ Ajouter") }
        ui.items.forEach { item ->
            // Prix d'origine barré quand une promo est active (stock > 0 et rabais non nul).
            val rabais = item.promoPct.toInt().coerceIn(0, 100)
            // The struck-through old price is shown only when all three conditions hold. Otherwise
            // the card shows the plain price.
            val enPromo = item.stock > 0 && rabais > 0 && rabais < item.price
            // Integer arithmetic, so the result truncates. For example, a price of 5000 with a 20
            // % discount gives 5000 * 80 / 100 = 4000, and 999 at 15 % gives 849 (849.15 rounded
            // down).
            val prixAffiche = if (enPromo) item.price * (100 - rabais) / 100 else item.price
            ModuleListCard(
                title = item.name,
                subtitle = buildString {
                    append("${item.price} FC")
                    if (item.description.isNotBlank()) append(" · ${item.description}")
                    if (item.stock <= 0) append(" · Rupture")
                },
                price = prixAffiche,
                oldPrice = if (enPromo) item.price else null,
                onClick = { promoItemId = item.id },
                trailing = {
                    TextButton(onClick = { confirmDeleteId = item.id }) {
                        Text("Supprimer", color = MaterialTheme.colorScheme.error)
                    }
                }
            )
        }
    }

    // 0L is the "no dialog" sentinel, so the dialog stays open exactly while an item id is
    // targeted. Every exit path resets it to 0L.
    if (confirmDeleteId != 0L) {
        AlertDialog(
            onDismissRequest = { confirmDeleteId = 0L },
            confirmButton = {
                TextButton(onClick = {
                    vm.deleteItem(confirmDeleteId)
                    confirmDeleteId = 0L
                }) { Text("Supprimer", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = {
                TextButton(onClick = { confirmDeleteId = 0L }) { Text("Annuler") }
            },
            title = { Text("Supprimer le produit ?") },
            containerColor = AdminColors.Surface0
        )
    }

    if (promoItemId != 0L) {
        AlertDialog(
            onDismissRequest = { promoItemId = 0L },
            confirmButton = {
                TextButton(onClick = {
                    vm.startPromo(promoItemId, promoPrice.toLongOrNull() ?: 0L, promoHours.toIntOrNull() ?: 0)
                    promoItemId = 0L; promoPrice = ""; promoHours = ""
                }) { Text("Lancer la promo") }
            },
            dismissButton = {
                TextButton(onClick = { promoItemId = 0L }) { Text("Annuler") }
            },
            text = {
                Column {
                    OutlinedTextField(
                        promoPrice,
                        { promoPrice = it.filter { c -> c.isDigit() } },
                        label = { Text("Nouveau prix en promo (FC)") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    Spacer(Modifier.height(10.dp))
                    OutlinedTextField(
                        promoHours,
                        { promoHours = it.filter { c -> c.isDigit() } },
                        label = { Text("Durée (heures)") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                }
            },
            containerColor = AdminColors.Surface0
        )
    }

    if (showAdd) {
        AlertDialog(
            onDismissRequest = { showAdd = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        vm.addItem(name, desc, price.toLongOrNull() ?: 0L)
                        name = ""; desc = ""; price = ""
                        showAdd = false
                    },
                    enabled = name.isNotBlank() && (price.toLongOrNull() ?: 0L) > 0
                ) { Text("Enregistrer") }
            },
            dismissButton = {
                TextButton(onClick = { showAdd = false }) { Text("Annuler") }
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
                }
            },
            containerColor = AdminColors.Surface0
        )
    }
}
