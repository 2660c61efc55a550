package com.synovia.app.module.merchant

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import java.util.Calendar

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MerchantProfileScreen(
    onBack: () -> Unit,
    onLogout: () -> Unit,
    vm: MerchantViewModel = viewModel()
) {
    val ui by vm.ui.collectAsStateWithLifecycle()
    val chromeTheme = catalogueDesignTokens(ui.themeName)
    val textSecondary = chromeTheme.textSecondary.normalizeThemeHex()
    // Keyed on ui.openTime, so a new value from the view model replaces any local edit. Without
    // the key, the local copy would stay stale.
    var ouverture by remember(ui.openTime) { mutableStateOf(ui.openTime) }
    var fermeture by remember(ui.closeTime) { mutableStateOf(ui.closeTime) }
    // Builds "label, precis", or just the label when precis is blank. It is recomputed when either
    // part changes.
    var addrBrut by remember(ui.addressLabel, ui.addressPrecis) {
        mutableStateOf(ui.addressLabel + if (ui.addressPrecis.isNotBlank()) ", " + ui.addressPrecis else "")
    }
    var modeSaisieAdresse by remember { mutableStateOf(false) }
    var ligneLibreAdresse by remember { mutableStateOf("") }

    // Reads the hour from the first two characters of an "HH:mm" string. A malformed value falls
    // back to 0.
    val hDebut = (ouverture.take(2).toIntOrNull() ?: 0)
    val hFin = (fermeture.take(2).toIntOrNull() ?: 0)
    // Read once per recomposition, so the open/closed label does not update by itself as time
    // passes.
    val heureCourante = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    // Only whole hours are compared; minutes are ignored. A normal range such as 08→18 is open
    // from 8 up to and including hour 17.
    val ouvertMaintenant = if (hDebut < hFin) {
        heureCourante in hDebut until hFin
    } else if (hDebut != hFin) {
        heureCourante >= hDebut || heureCourante < hFin
    } else false

    // Minutes come from characters 4–5 of "HH:mm". The picker state is remembered, so these
    // initial values are used only when it is first created.
    val heureOuverture = rememberTimePickerState(hDebut, ouverture.drop(3).take(2).toIntOrNull() ?: 0, is24Hour = true)
    var afficherOuverture by remember { mutableStateOf(false) }
    if (afficherOuverture) {
        DialogueHoraire(
            titre = { Text("Ouverture") },
            etat = heureOuverture,
            onAnnuler = { afficherOuverture = false },
            onValider = {
                afficherOuverture = false
                ouverture = "%02d:%02d".format(heureOuverture.hour, heureOuverture.minute)
                vm.setActive { vm.updateHours(ouverture, fermeture) }
            }
        )
    }

    val heureFermeture = rememberTimePickerState(hFin, fermeture.drop(3).take(2).toIntOrNull() ?: 0, is24Hour = true)
    var afficherFermeture by remember { mutableStateOf(false) }
    if (afficherFermeture) {
        DialogueHoraire(
            titre = { Text("Fermeture") },
            etat = heureFermeture,
            onAnnuler = { afficherFermeture = false },
            onValider = {
                afficherFermeture = false
                fermeture = "%02d:%02d".format(heureFermeture.hour, heureFermeture.minute)
                vm.setActive { vm.updateHours(ouverture, fermeture) }
            }
        )
    }

    // Vrai seulement si livraison, réservation et cuisine sont toutes actives.
    val tousActifs = ui.deliveryActive && ui.reservationActive && ui.kitchenActive

    MerchantScaffold(title = ui.businessName, onBack = onBack, viewModel = vm) {
        // --- Identité de la boutique ------------------------------------------------
        BlockTitle(if (ui.category.isBlank()) "Ma boutique" else "${ui.category} · ${ui.businessName}")

        // --- Adresse ----------------------------------------------------------------
        MerchantCard {
            if (modeSaisieAdresse) {
                OutlinedTextField(
                    ligneLibreAdresse,
                    { ligneLibreAdresse = it },
                    label = { Text("Adresse, avenue, repère…") },
                    placeholder = { Text("Ex. 12, avenue des Huileries, près du marché") },
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(10.dp))
                Button(
                    onClick = {
                        vm.setActive {
                            // Saves the free text as the label with an empty precise part. The
                            // existing coordinates are kept unchanged.
                            vm.updateAddress(ligneLibreAdresse, "", ui.latitude, ui.longitude)
                        }
                        modeSaisieAdresse = false
                    },
                    enabled = ligneLibreAdresse.isNotBlank() && !ui.loading
                ) { Text("Enregistrer l'adresse") }
            } else {
                // Adresse actuelle en lecture seule ; un appui ouvre la saisie libre.
                OutlinedTextField(
                    value = addrBrut,
                    onValueChange = { addrBrut = it },
                    enabled = false,
                    label = { Text("Adresse du commerce") },
                    placeholder = { Text("Ex : 44 av de l'école, Ngaliema") },
                    modifier = Modifier.fillMaxWidth().clickable {
                        // Prefilled with the label only; any precise part is not carried into the
                        // edit field.
                        ligneLibreAdresse = ui.addressLabel
                        modeSaisieAdresse = true
                    }
                )
            }
        }

        // --- Horaires ---------------------------------------------------------------
        BlockTitle("Horaires")
        MerchantCard {
            // The colour and wording follow ouvertMaintenant, which is computed from the hours
            // above.
            val baseline = if (ouvertMaintenant) "Ouvert maintenant" else "Fermé actuellement"
            val baselineText = if (ui.deliveryAvailableFromTxt.isNotBlank())
                "$baseline · réservables à partir de ${ui.deliveryAvailableFromTxt}"
            else
                "$baseline · se réserve sans mise à jour manuelle"
            Text(
                text = baselineText,
                color = if (ouvertMaintenant) AppColors.Success else AppColors.Error,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                "Selon l’heure d’ouverture / fermeture de cette boutique.",
                color = textSecondary,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.height(14.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedButton(onClick = { afficherOuverture = true }) {
                    Text(ouverture, fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.onSurface)
                }
                Spacer(Modifier.width(24.dp))
                OutlinedButton(onClick = { afficherFermeture = true }) {
                    Text(fermeture, fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.onSurface)
                }
            }
        }

        // --- Modules ----------------------------------------------------------------
        BlockTitle("Activité")
        MerchantCard {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.weight(1f)) {
                    Text("Tous les modules actifs", fontWeight = FontWeight.ExtraBold,
                        color = MaterialTheme.colorScheme.onSurface)
                    Text(
                        if (tousActifs) "Catalogue, livraison, réservation et cuisine maison."
                        else "Un ou plusieurs modules sont en pause.",
                        color = textSecondary, style = MaterialTheme.typography.bodySmall
                    )
                }
                // The switch is on only when all three modules are active. Turning it on activates
                // all of them.
                Switch(
                    checked = tousActifs,
                    onCheckedChange = { on ->
                        if (on) vm.setActive {
                            // All three modules are switched inside a single setActive block, so
                            // they change together.
                            vm.updateDelivery(true); vm.updateBooking(true); vm.updateKitchen(true)
                        } else vm.setActive {
                            vm.updateDelivery(false); vm.updateBooking(false); vm.updateKitchen(false)
                        }
                    },
                    enabled = !ui.loading
                )
            }
            Spacer(Modifier.height(10.dp))
            // Does the same as turning the switch off, but stays available even when the switch
            // already shows off.
            TextButton(
                onClick = {
                    vm.setActive {
                        vm.updateDelivery(false); vm.updateBooking(false); vm.updateKitchen(false)
                    }
                },
                enabled = !ui.loading
            ) { Text("Tout désactiver") }
        }

        Spacer(Modifier.height(8.dp))
        Button(onClick = onLogout) { Text("Se déconnecter") }
    }
}
