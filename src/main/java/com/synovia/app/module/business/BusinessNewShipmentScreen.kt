/*
 * A Compose screen for a business to create a delivery in one city. A one-time effect loads the
 * city's communes and the caller's organization, then sets default communes. On each recomposition
 * the saveable form state is turned into a pickup point and a delivery point, and these are
 * checked for completeness. Those points go first to doQuote for a price and then, with the
 * quote's base and per-km prices, to doCreate for a prepaid shipment. Any edit to a point clears
 * the quote. A created shipment opens a dialog whose buttons call onDone.
 */
package com.synovia.app.module.business

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.synovia.app.network.B2bPoint
import com.synovia.app.network.B2bShipment
import com.synovia.app.network.Commune
import com.synovia.app.network.CreateShipmentRequest
import com.synovia.app.network.DevisFrom
import com.synovia.app.network.OrganizationInfo
import com.synovia.app.network.Parcel
import com.synovia.app.network.PriceQuote
import com.synovia.app.network.SikaApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Renders the whole form and owns all of its state. citySlug selects which communes are loaded and
 * is sent with both the quote and the create request. onDone is called only from the confirmation
 * dialog.
 */
@Composable
fun BusinessNewShipmentScreen(
    api: SikaApi,
    citySlug: String = "kinshasa",
    onDone: () -> Unit,   // retour à la liste après création d'une livraison
) {
    // Scope tied to this composition, so quote and create requests launched from clicks are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Filled once by the LaunchedEffect; every commune lookup and dropdown reads this list, and it
    // stays empty if loading fails.
    var communes by remember { mutableStateOf<List<Commune>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    // Stays null if the organization request fails, which makes the "Mon entreprise" pickup
    // invalid.
    var org by remember { mutableStateOf<OrganizationInfo?>(null) }
    var message by remember { mutableStateOf<String?>(null) }

    // ── État du formulaire (sauvegardable au backgrounding) ──
    var pickupSelf by rememberSaveable { mutableStateOf(true) }
    // Slug fields start blank so the LaunchedEffect can tell an unset choice from one restored
    // after backgrounding.
    var pickupCommuneSlug by rememberSaveable { mutableStateOf("") }
    var pickupName by rememberSaveable { mutableStateOf("") }
    var pickupAddress by rememberSaveable { mutableStateOf("") }
    var pickupPhone by rememberSaveable { mutableStateOf("") }
    var deliveryB2b by rememberSaveable { mutableStateOf(true) }
    var deliveryCommuneSlug by rememberSaveable { mutableStateOf("") }
    var deliveryName by rememberSaveable { mutableStateOf("") }
    var deliveryAddress by rememberSaveable { mutableStateOf("") }
    var deliveryPhone by rememberSaveable { mutableStateOf("") }
    var parcelType by rememberSaveable { mutableStateOf("") }
    var parcelDesc by rememberSaveable { mutableStateOf("") }
    var fragile by rememberSaveable { mutableStateOf(false) }

    // Kept with plain remember, unlike the form fields, so the quote is lost when the activity is
    // recreated and must be requested again.
    var quoteState by remember { mutableStateOf<PriceQuote?>(null) }
    // The points the quote was asked for: one that answers after an edit shows only for its own points.
    var quotedPoints by remember { mutableStateOf<Pair<B2bPoint, B2bPoint>?>(null) }
    // A non-null value shows the confirmation dialog over the form.
    var created by remember { mutableStateOf<B2bShipment?>(null) }
    // True from the create click until the request ends, whether it succeeds or fails; it disables
    // the confirm button and swaps its text for a spinner.
    var sending by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once per entry into composition. Communes load first because the
    // defaults below need the list.
    LaunchedEffect(Unit) {
        runCatching { communes = api.cityCommunes(citySlug) }
            .onFailure { error = it.message ?: "Impossible de charger les communes" }
        // A failure here is dropped without any message; the pickup card then shows its own error
        // text once loading is false.
        runCatching { org = api.organization() }
        // Initialise les communes par défaut une fois connues
        if (communes.isNotEmpty()) {
            // Defaults only blank slugs, so restored selections are kept. For example, an
            // organization with no login commune slug gets the first commune of the list.
            if (pickupCommuneSlug.isBlank()) {
                pickupCommuneSlug = org?.loginCommuneSlug ?: communes.first().slug
            }
            if (deliveryCommuneSlug.isBlank()) deliveryCommuneSlug = communes.first().slug
        }
        // Cleared after both requests, whether they succeeded or not, which enables the quote
        // button.
        loading = false
    }

    fun resolve(slug: String): Commune? = communes.find { it.slug == slug }
    // For "Mon entreprise" the pickup commune comes from the organization's login slug. It falls
    // back to the first loaded commune when that lookup finds nothing, and is null only while the
    // list is empty.
    val pickupCommune = if (pickupSelf) (resolve(org?.loginCommuneSlug ?: "") ?: communes.firstOrNull())
        else (resolve(pickupCommuneSlug) ?: communes.firstOrNull())
    // An unknown or not-yet-set slug falls back to the first commune, so the delivery commune is
    // null only when no communes loaded.
    val deliveryCommune = resolve(deliveryCommuneSlug) ?: communes.firstOrNull()

    // ── Construction des points (utilisés par devis et création) ──
    val pickupPoint = if (pickupSelf) {
        // Coordinates are the commune's own lat and lon, not the street address; 0.0 appears only
        // when no commune resolved, and the form is then invalid.
        B2bPoint(
            lat = pickupCommune?.lat ?: 0.0,
            lon = pickupCommune?.lon ?: 0.0,
            label = org?.let { "Siège — ${it.name}" } ?: "Mon entreprise",
            contactPhone = org?.owner?.phone,
            contactName = org?.name,
            communeSlug = org?.loginCommuneSlug,
        )
    } else {
        // Label joins the non-blank parts with " — "; e.g. name "N", blank address and commune "C"
        // give "N — C". Blank phone and name become null rather than empty strings.
        B2bPoint(
            lat = pickupCommune?.lat ?: 0.0,
            lon = pickupCommune?.lon ?: 0.0,
            label = listOf(pickupName, pickupAddress, pickupCommune?.name)
                .filter { !it.isNullOrBlank() }.joinToString(" — "),
            contactPhone = pickupPhone.trim().ifBlank { null },
            contactName = pickupName.trim().ifBlank { null },
            communeSlug = pickupCommune?.slug,
        )
    }
    // Label starts with the B2B or B2P choice, so switching it changes the point and clears any
    // shown quote. The recipient name goes only in contactName.
    val deliveryPoint = B2bPoint(
        lat = deliveryCommune?.lat ?: 0.0,
        lon = deliveryCommune?.lon ?: 0.0,
        label = listOf(if (deliveryB2b) "B2B" else "B2P", deliveryAddress, deliveryCommune?.name)
            .filter { !it.isNullOrBlank() }.joinToString(" — "),
        contactPhone = deliveryPhone.trim().ifBlank { null },
        contactName = deliveryName.trim().ifBlank { null },
        communeSlug = deliveryCommune?.slug,
    )

    // The own-company pickup needs the organization loaded. Another pickup needs commune, name,
    // address and phone, all non-blank.
    val pickupValid = if (pickupSelf) (org != null && pickupCommune != null)
        else (pickupCommune != null && pickupName.isNotBlank() && pickupAddress.isNotBlank() &&
            pickupPhone.isNotBlank())
    // The recipient name is optional; only commune, address and phone are required.
    val deliveryValid = deliveryCommune != null && deliveryAddress.isNotBlank() &&
        deliveryPhone.isNotBlank()
    val canSubmit = pickupValid && deliveryValid

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The spinner sits above the form, which stays visible while loading; only the quote
        // button is disabled meanwhile.
        if (loading) {
            Row(Modifier.fillMaxWidth().padding(vertical = 24.dp), horizontalArrangement = Arrangement.Center) {
                CircularProgressIndicator()
            }
        }

        Text("Nouvelle livraison", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)

        // ── Point de prise en charge ──
        SectionTitle("Point de prise en charge")
        // Every control that changes a point clears the quote, so a price never stays next to
        // points it was not computed for.
        RadioRow("Mon entreprise", pickupSelf) { pickupSelf = true; quoteState = null }
        RadioRow("Autre entreprise ou personne", !pickupSelf) { pickupSelf = false; quoteState = null }
        if (pickupSelf) {
            val o = org
            if (o != null) {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(o.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        o.address?.takeIf { it.isNotBlank() }?.let { Text("Adresse : $it") }
                        o.owner?.phone?.takeIf { it.isNotBlank() }?.let { Text("Contact : $it") }
                        Text("Commune : ${pickupCommune?.name ?: o.loginCommuneSlug ?: "—"}")
                    }
                }
            }
            // Checked after loading so the error does not flash before the organization request
            // has finished.
            if (org == null && !loading) {
                Text("Impossible de récupérer les informations de votre entreprise.",
                    color = MaterialTheme.colorScheme.error)
            }
        } else {
            // Changing the slug also changes pickupCommune, so the point's coordinates move with
            // the choice.
            CommuneField("Commune de prise en charge", communes, pickupCommuneSlug) {
                pickupCommuneSlug = it.slug; quoteState = null
            }
            OutlinedTextField(pickupName, { pickupName = it; quoteState = null },
                label = { Text("Nom de l'entreprise / Personne *") },
                modifier = Modifier.fillMaxWidth(), singleLine = true)
            OutlinedTextField(pickupAddress, { pickupAddress = it; quoteState = null },
                label = { Text("Adresse doit être complète *") },
                modifier = Modifier.fillMaxWidth(), singleLine = true)
            OutlinedTextField(pickupPhone, { pickupPhone = it; quoteState = null },
                label = { Text("Numéro de téléphone *") },
                modifier = Modifier.fillMaxWidth(), singleLine = true)
        }

        Spacer(Modifier.height(2.dp))

        // ── Point de livraison ──
        SectionTitle("Point de livraison")
        RadioRow("B2B — livraison à une entreprise", deliveryB2b) { deliveryB2b = true; quoteState = null }
        RadioRow("B2P — livraison à un particulier", !deliveryB2b) { deliveryB2b = false; quoteState = null }
        CommuneField("Commune de livraison", communes, deliveryCommuneSlug) {
            deliveryCommuneSlug = it.slug; quoteState = null
        }
        OutlinedTextField(deliveryName, { deliveryName = it; quoteState = null },
            label = { Text(if (deliveryB2b) "Entreprise destinataire (optionnel)" else "Nom du destinataire (optionnel)") },
            modifier = Modifier.fillMaxWidth(), singleLine = true)
        OutlinedTextField(deliveryAddress, { deliveryAddress = it; quoteState = null },
            label = { Text("Adresse doit être complète *") },
            modifier = Modifier.fillMaxWidth(), singleLine = true)
        OutlinedTextField(deliveryPhone, { deliveryPhone = it; quoteState = null },
            label = { Text("Numéro de téléphone *") },
            modifier = Modifier.fillMaxWidth(), singleLine = true)

        Spacer(Modifier.height(2.dp))

        // ── Colis ──
        SectionTitle("Colis")
        // Parcel fields do not clear the quote because they are not part of the quote request;
        // they are only sent at creation.
        OutlinedTextField(parcelType, { parcelType = it },
            label = { Text("Type (document, vêtement, fourniture…)") },
            modifier = Modifier.fillMaxWidth(), singleLine = true)
        OutlinedTextField(parcelDesc, { parcelDesc = it },
            label = { Text("Description du contenu") },
            modifier = Modifier.fillMaxWidth())
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween) {
            Text("Fragile", style = MaterialTheme.typography.bodyLarge)
            Switch(checked = fragile, onCheckedChange = { fragile = it })
        }

        // The lambda records the points of the composition in which the button was clicked. A
        // reply that arrives after further edits is stored but not shown.
        Button(
            onClick = {
                doQuote(scope, { message = it }, { error = it }, api, pickupPoint, deliveryPoint, citySlug,
                    { quotedPoints = pickupPoint to deliveryPoint; quoteState = it })
            },
            modifier = Modifier.fillMaxWidth(), enabled = canSubmit && !loading,
        ) { Text("Obtenir le devis") }

        // Only an invalid pickup gets a hint; an invalid delivery just leaves the button disabled.
        if (!pickupValid) {
            Text(
                if (pickupSelf) "Renseignez les informations de livraison pour continuer."
                else "Complétez la commune, le nom, l'adresse et le contact de prise en charge.",
                color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall,
            )
        }

        // ── Devis & création ──
        quoteState?.takeIf { quotedPoints == pickupPoint to deliveryPoint }?.let { q ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Devis", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    // Formatted to one decimal place with the device's default locale.
                    Text("Distance : %.1f km".format(q.distanceKm))
                    Text("Frais de livraison : ${fmtFc(q.deliveryFeeFc)}", fontWeight = FontWeight.Bold)
                    Text(
                        "Soit commission ${fmtFc(q.commissionFc)} + wewa ${fmtFc(q.courierEarningFc)}",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Sends the latest pickupPoint and deliveryPoint along with the base and
                    // per-km prices of the quote on screen. The edit handlers above clear the
                    // quote on any point change, and a late quote shows only for its own points,
                    // so the points and the price stay in step.
                    // Disabling the button while sending prevents a double submission.
                    Button(
                        onClick = {
                            doCreate(
                                scope, { error = it }, { sending = it }, api, pickupPoint, deliveryPoint,
                                citySlug, quoteState, parcelType, parcelDesc, fragile,
                                { created = it },
                            )
                        },
                        modifier = Modifier.fillMaxWidth(), enabled = !sending,
                    ) {
                        // The spinner replaces the label while sending, so the button keeps its
                        // place in the card.
                        if (sending) {
                            CircularProgressIndicator(Modifier.size(18.dp),
                                color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
                        } else {
                            Text("Confirmer et payer")
                        }
                    }
                }
            }
        }

        // Message and error are cleared at the start of each quote request, and the error also at
        // the start of each create request.
        message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }

    // ── Popup de confirmation après création ──
    created?.let { s ->
        AlertDialog(
            onDismissRequest = onDone,
            confirmButton = { TextButton(onClick = onDone) { Text("OK") } },
            title = { Text("Livraison créée") },
            text = {
                Text(
                    "Votre livraison N° ${s.trackingNumber} a bien été créée. " +
                        "Elle apparaît maintenant dans votre liste de livraisons.",
                )
            },
        )
    }
}

/**
 * Formats an amount in francs with grouped thousands in the default locale; e.g. 12500 gives
 * "12,500 FC" in an English locale.
 */
private fun fmtFc(v: Int): String = "%,d FC".format(v)

// ── Lance le devisage via l'API ──
private fun doQuote(
    scope: CoroutineScope,
    setMessage: (String?) -> Unit,
    setError: (String?) -> Unit,
    api: SikaApi,
    pickupPoint: B2bPoint,
    deliveryPoint: B2bPoint,
    citySlug: String,
    setQuote: (PriceQuote?) -> Unit,
) {
    // Old text is cleared synchronously, before the request starts, so it vanishes as soon as the
    // button is pressed.
    setMessage(null)
    setError(null)
    // On success the quote goes through setQuote, whose caller also records the quoted points. On
    // any exception the message is shown and the previous quote is left as it was.
    scope.launch {
        try {
            setQuote(
                api.b2bQuote(CreateShipmentRequest(pickup = pickupPoint, delivery = deliveryPoint, citySlug = citySlug))
            )
        } catch (e: Exception) {
            // A null exception message falls back to a generic network error text.
            setError(e.message ?: "Erreur réseau")
        }
    }
}

// ── Lance la création de la livraison (paiement prépayé) ──
private fun doCreate(
    scope: CoroutineScope,
    setError: (String?) -> Unit,
    setSending: (Boolean) -> Unit,
    api: SikaApi,
    pickupPoint: B2bPoint,
    deliveryPoint: B2bPoint,
    citySlug: String,
    quoteState: PriceQuote?,
    parcelType: String,
    parcelDesc: String,
    fragile: Boolean,
    setCreated: (B2bShipment?) -> Unit,
) {
    // The error is cleared and sending set before launching, so the button is disabled from the
    // next frame and cannot start a second request.
    setError(null)
    // Reset in the finally block below, so a failed request re-enables the button as well.
    setSending(true)
    scope.launch {
        try {
            setCreated(
                api.createB2bShipment(
                    CreateShipmentRequest(
                        pickup = pickupPoint,
                        delivery = deliveryPoint,
                        parcel = Parcel(
                            type = parcelType.trim().ifBlank { null },
                            description = parcelDesc.trim().ifBlank { null },
                            isFragile = fragile,
                        ),
                        paymentMethod = "PREPAID",
                        useDevisFrom = DevisFrom(basePriceFc = quoteState?.basePriceFc, perKmFc = quoteState?.perKmFc),
                        citySlug = citySlug,
                    )
                )
            )
        } catch (e: Exception) {
            setError(e.message ?: "Erreur réseau")
        } finally {
            // Runs after both success and failure, so sending never stays true once the request
            // has ended.
            setSending(false)
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}

/**
 * Only the RadioButton takes the click; tapping the label text does nothing.
 */
@Composable
private fun RadioRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(2.dp)) {
        RadioButton(selected, onClick)
        Text(label, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * Read-only dropdown for picking a commune. The text field shows the name whose slug matches
 * selected, or empty text when none matches. Choosing an item reports the whole Commune through
 * onSelect.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CommuneField(label: String, communes: List<Commune>, selected: String, enabled: Boolean = true,
                         onSelect: (Commune) -> Unit) {
    // Expansion is plain remembered state handed to both the trailing icon and the menu items, and
    // it resets when the field leaves composition.
    val expanded = remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded.value, { expanded.value = it }) {
        // onValueChange is a no-op and the field is read-only, so the only way to change the value
        // is a menu choice reported through onSelect.
        OutlinedTextField(value = communes.find { it.slug == selected }?.name ?: "",
            onValueChange = {}, readOnly = true, enabled = enabled,
            label = { CommuneFieldLabel(label)() },
            trailingIcon = { CommuneFieldTrailingIcon(expanded)() },
            modifier = Modifier.menuAnchor().fillMaxWidth())
        ExposedDropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            // Item rendering is delegated to CommuneFieldMenuItems, which gets the list, the
            // selection callback and the expansion state.
            with(CommuneFieldMenuItems(communes, onSelect, expanded)) { invoke() }
        }
    }
}
