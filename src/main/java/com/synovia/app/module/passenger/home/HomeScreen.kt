/*
 * Builds the passenger home screen around a BookingViewModel whose notification callbacks go to
 * SikaNotifier, and mirrors its state flows into Compose state. Effects on entry load the extras
 * and the safety data, obtain the location permission and a fix, switch nearby-wewa tracking on or
 * off, and join the city socket room. Live wewa positions from that room are fed back into the
 * view model. Once the map is ready, more effects push the route, the markers, the pickup point
 * and the destination to it. The top area shows either a wallet and promotions header or a ride
 * progress bar, depending on whether the ride has a live status. Boolean states open the
 * destination, meet point, code, SOS, arrival, review and top-up dialogs.
 */
package com.synovia.app.module.passenger.home

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import com.synovia.app.core.location.LocationHelper
import com.synovia.app.core.ui.SikaMapController
import com.synovia.app.core.ui.SikaMapView
import com.synovia.app.core.ui.rememberCityCenter
import com.synovia.app.di.AppContainer
import com.synovia.app.network.CurrentRide
import com.synovia.app.network.CurrentRideResponse
import com.synovia.app.network.FareQuote
import com.synovia.app.network.LatLng
import com.synovia.app.network.ReferencePoint
import com.synovia.app.network.RideRequestResponse
import com.synovia.app.network.toUserMessage
import com.synovia.app.platform.notify.SikaNotifier
import io.socket.emitter.Emitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Statuts pendant lesquels la carte de suivi remplace le formulaire de réservation. */
private val LIVE_STATUSES = setOf("MATCHED", "ARRIVED", "IN_PROGRESS", "EARLY_END_PROPOSED")

/**
 * Labels for the live statuses; RideLiveCard falls back to the raw status when a code has no
 * entry.
 */
private val STATUS_LABELS = mapOf(
    "MATCHED" to "wewa en route",
    "ARRIVED" to "wewa arrivé",
    "IN_PROGRESS" to "en course",
    "EARLY_END_PROPOSED" to "arrêt anticipé",
)

/**
 * Accueil passager : wallet et promotions, carte, réservation puis suivi de la course, fin par QR,
 * confirmation d'arrivée, avis, SOS et partage.
 */
@Composable
fun HomeScreen(container: AppContainer, onOpenMarkets: () -> Unit) {
    val context = LocalContext.current
    // The notifier callbacks capture the application context, because the view model they live in
    // can outlive this screen's activity.
    val appContext = context.applicationContext
    val scope = rememberCoroutineScope()
    // The factory runs only when no BookingViewModel exists yet for this owner, so recompositions
    // reuse the same instance and read the container once.
    val vm: BookingViewModel = viewModel(factory = viewModelFactory {
        initializer {
            BookingViewModel(
                api = container.api,
                onNotify = { title, body -> SikaNotifier.show(appContext, title, body) },
                onRideProgress = { title, subtitle, progress -> SikaNotifier.showProgress(appContext, title, subtitle, progress) },
                onRideProgressClear = { SikaNotifier.clearProgress(appContext) },
                citySlug = container.citySlug,
            )
        }
    })
    // These ten are kept as State objects and passed as such to HomeScreenCardContent; the ones
    // after them are read directly through delegation.
    val currentRide = vm.current.collectAsState()
    val destination = vm.destination.collectAsState()
    val meetPoint = vm.meetPoint.collectAsState()
    val refPoints = vm.refPoints.collectAsState()
    val forOther = vm.forOther.collectAsState()
    val otherName = vm.otherName.collectAsState()
    val quote = vm.quote.collectAsState()
    val error = vm.error.collectAsState()
    val booking = vm.booking.collectAsState()
    val loading = vm.loading.collectAsState()
    val placeResults by vm.placeResults.collectAsState()
    val placeSearching by vm.placeSearching.collectAsState()
    val wewas by vm.wewas.collectAsState()
    val liveDriver by vm.liveDriver.collectAsState()
    val livePath by vm.livePath.collectAsState()
    val etaMin by vm.etaMin.collectAsState()
    val etaProgress by vm.etaProgress.collectAsState()
    val policePhone by vm.policePhone.collectAsState()
    val emergency by vm.emergency.collectAsState()
    val pendingSafety by vm.pendingSafety.collectAsState()
    val pendingReview by vm.pendingReview.collectAsState()
    val promos by vm.promos.collectAsState()
    val wallet by vm.wallet.collectAsState()

    // Dialog flags are MutableState objects so HomeScreenCardContent can open dialogs by writing
    // to them; being plain remember, they reset on configuration change.
    val showSos = remember { mutableStateOf(false) }
    val showQrScan = remember { mutableStateOf(false) }
    val showDests = remember { mutableStateOf(false) }
    val showMeetPoint = remember { mutableStateOf(false) }
    val otherValidated = remember { mutableStateOf(false) }
    val destQuery = remember { mutableStateOf("") }
    var showTopUp by remember { mutableStateOf(false) }
    var qrError by remember { mutableStateOf<String?>(null) }
    var position by remember { mutableStateOf<LatLng?>(null) }
    var map by remember { mutableStateOf<SikaMapController?>(null) }
    // Non-null only for MATCHED, ARRIVED, IN_PROGRESS or EARLY_END_PROPOSED; any other status, or
    // no ride, shows the booking side of the screen.
    val live = currentRide.value?.ride?.takeIf { it.status in LIVE_STATUSES }

    // Fin de course : le contenu du QR scanné est le code envoyé au serveur.
    val qrScanLauncher = rememberLauncherForActivityResult(ScanContract()) { result ->
        result.contents?.let { vm.completeByQr(currentRide.value?.ride?.id, it) { msg -> qrError = msg } }
    }
    // A camera grant opens the scanner at once; a refusal does nothing.
    val camPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) qrScanLauncher.launch(ScanOptions())
    }
    // Starts from the current grant, so no prompt appears when access is already given; the
    // launcher result rewrites it, which reruns the location effect.
    var hasLocation by remember { mutableStateOf(LocationHelper.hasLocationPermission(context)) }
    val locationPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { hasLocation = it }

    // Runs once while the screen stays in composition.
    LaunchedEffect(Unit) {
        vm.loadHomeExtras()
        vm.initSafety()
    }
    // Position GPS : permission demandée si besoin, puis un relevé à l'ouverture de l'écran.
    LaunchedEffect(hasLocation) {
        // A refusal writes false over false, leaving the key unchanged, so the prompt is not asked
        // again until the screen re-enters composition.
        if (!hasLocation) locationPermLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        else LocationHelper.getFreshFix(context)?.let {
            position = it
            vm.onLocation(it.lat, it.lon)
        }
    }
    // Wewas proches tant qu'aucune course n'est en cours ; relancé quand la position arrive.
    LaunchedEffect(position, live == null) { vm.setTrackingWewas(live == null) }
    // Position live du wewa assigné, diffusée dans la salle de la ville.
    DisposableEffect(Unit) {
        // Payloads that are not a JSONObject are ignored; each valid one is forwarded to the view
        // model through the composition's coroutine scope.
        val listener = Emitter.Listener { args ->
            val obj = args.firstOrNull() as? JSONObject ?: return@Listener
            // Missing fields do not throw: optString gives an empty string and optDouble gives
            // NaN.
            scope.launch { vm.applyLivePosition(obj.optString("driverId"), obj.optDouble("lat"), obj.optDouble("lon")) }
        }
        // The connection and the city room are set up on entry; onDispose only detaches this
        // listener and leaves both as they are.
        container.socket.connect()
        container.socket.joinCity(container.citySlug)
        container.socket.on("wewa:position", listener)
        onDispose { container.socket.off("wewa:position", listener) }
    }
    // The live ride path comes first; with none, the quote's path is drawn, or an empty list when
    // there is no quote.
    val route = livePath.ifEmpty { quote.value?.path.orEmpty() }
    // This and the next effects do nothing until onReady stores the controller; because map is one
    // of their keys, they run again once it does.
    LaunchedEffect(map, route) { map?.run { updateRoute(route); fitBounds(route) } }
    LaunchedEffect(map, wewas, liveDriver) { map?.run { updateWewas(wewas); updateActive(liveDriver) } }
    LaunchedEffect(map, position, meetPoint.value, destination.value) {
        map?.run {
            // The pickup marker is the chosen meet point when one is set, else the GPS position,
            // which may still be null.
            setPickup(meetPoint.value?.let { LatLng(it.lat, it.lon) } ?: position)
            setDestination(destination.value)
        }
    }

    Column(Modifier.fillMaxSize()) {
        if (live != null) {
            Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                RideProgressBar(live.status.orEmpty(), etaMin, etaProgress, live.driver?.name)
            }
        } else {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                // Before the wallet has loaded, this reads 0 FC.
                Text(
                    "Wallet : ${wallet?.balanceFc ?: 0} ${wallet?.currency ?: "FC"}",
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall,
                )
                TextButton(onClick = { showTopUp = true }) { Text("Recharger") }
            }
            if (promos.isNotEmpty()) {
                Row(
                    Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Promotions", style = MaterialTheme.typography.labelMedium)
                    // Every promo chip opens the markets screen, not the promoted store.
                    promos.forEach { p ->
                        AssistChip(onClick = onOpenMarkets, label = { Text("${p.storeName} : ${p.name} · ${p.priceFc} FC") })
                    }
                }
            }
        }
        SikaMapView(
            center = rememberCityCenter(container.citySlug),
            onReady = { map = it },
            modifier = Modifier.fillMaxWidth().height(160.dp),
        )
        // Code errors are shown only while a ride is live.
        if (live != null) qrError?.let {
            Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp))
        }
        // weight(1f) gives the card all the height left below the header and the 160 dp map.
        Card(Modifier.fillMaxWidth().weight(1f).padding(8.dp)) {
            // The object built from these states is invoked with the card's ColumnScope, so its
            // content lays out inside the card's column.
            HomeScreenCardContent(
                live, showSos, scope, currentRide, container, context, camPermLauncher, qrScanLauncher, showQrScan,
                destination, vm, meetPoint, refPoints, forOther, otherName, otherValidated, quote, error, booking,
                loading, showDests, showMeetPoint,
            ).invoke(this)
        }
    }

    if (showDests.value) {
        // Sans saisie, la liste montre les lieux proches de la position.
        LaunchedEffect(Unit) { if (destQuery.value.isBlank()) vm.loadNearbyPlaces() }
        // Each edit stores the query and also calls searchPlaces; picking a result calls
        // pickPlace, clears the query and closes the dialog.
        AlertDialog(
            onDismissRequest = { showDests.value = false },
            title = { Text("Où allez-vous ?") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    OutlinedTextField(
                        value = destQuery.value,
                        onValueChange = { destQuery.value = it; vm.searchPlaces(it) },
                        label = { Text("Rechercher un lieu ou un quartier") },
                        singleLine = true,
                        trailingIcon = { HomeScreenClearQueryContent(destQuery, vm).invoke() },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The spinner takes the place of the no-result text; that text needs a
                    // non-blank query, so an empty nearby list shows nothing.
                    if (placeSearching) CircularProgressIndicator(Modifier.size(20.dp))
                    else if (placeResults.isEmpty() && destQuery.value.isNotBlank()) Text("Aucun lieu trouvé")
                    placeResults.forEach { place ->
                        TextButton(onClick = {
                            vm.pickPlace(place)
                            destQuery.value = ""
                            showDests.value = false
                        }) { HomeScreenPlaceButtonContent(place).invoke(this) }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showDests.value = false }) { Text("Fermer") } },
        )
    }

    if (showMeetPoint.value) {
        AlertDialog(
            onDismissRequest = { showMeetPoint.value = false },
            title = { Text("Point de rencontre") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Passing null picks the current position, which the form then labels
                    // "Position actuelle".
                    TextButton(onClick = { vm.setMeetPoint(null); showMeetPoint.value = false }) { Text("Position actuelle") }
                    refPoints.value.forEach { point ->
                        TextButton(onClick = { vm.setMeetPoint(point); showMeetPoint.value = false }) { PointNameText(point) }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showMeetPoint.value = false }) { Text("Fermer") } },
        )
    }

    if (showQrScan.value) {
        // Remembered inside the if, so the code field starts empty each time this dialog opens.
        var code by remember { mutableStateOf("") }
        // Validating trims the code, clears any earlier code error and closes the dialog straight
        // after the call; an error sent back through the callback lands in qrError.
        AlertDialog(
            onDismissRequest = { showQrScan.value = false },
            title = { Text("Code de fin de course") },
            text = {
                OutlinedTextField(value = code, onValueChange = { code = it }, label = { Text("Code du QR du wewa") }, singleLine = true)
            },
            confirmButton = {
                TextButton(enabled = code.isNotBlank(), onClick = {
                    qrError = null
                    vm.completeByQr(currentRide.value?.ride?.id, code.trim()) { qrError = it }
                    showQrScan.value = false
                }) { Text("Valider") }
            },
            dismissButton = { TextButton(onClick = { showQrScan.value = false }) { Text("Annuler") } },
        )
    }

    if (showSos.value) {
        // Without a contact phone only the police button can appear; with neither number, "Fermer"
        // is the only action.
        val contactPhone = emergency?.emergencyContactPhone
        val contactName = emergency?.emergencyContactName
        AlertDialog(
            onDismissRequest = { showSos.value = false },
            title = { Text("SOS — Urgence") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    policePhone?.let { number ->
                        Button(
                            onClick = { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))) },
                            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                        ) { PoliceCallText(number) }
                    }
                    if (contactPhone != null) {
                        OutlinedButton(onClick = {
                            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$contactPhone")))
                        }) { EmergencyContactCallText(contactName) }
                        // When a fix exists, its coordinates are appended to the SMS as a map
                        // query of the form lat,lon, e.g. -4.3 and 15.3 give "q=-4.3,15.3";
                        // without a fix only the base text is sent.
                        OutlinedButton(onClick = {
                            val where = position?.let { " Ma position : https://maps.google.com/?q=${it.lat},${it.lon}" }.orEmpty()
                            context.startActivity(
                                Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$contactPhone"))
                                    .putExtra("sms_body", "SOS Sika : j'ai besoin d'aide.$where"),
                            )
                        }) { EmergencySmsText(contactName) }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showSos.value = false }) { Text("Fermer") } },
        )
    }

    // onDismissRequest is empty, so taps outside the dialog and the back button do not close it;
    // only the two answers call the view model.
    if (pendingSafety != null) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text("Course terminée") },
            text = { Text("Êtes-vous bien arrivé(e) ?") },
            confirmButton = {
                TextButton(onClick = { vm.confirmArrival(true) }) { Text("Oui, je suis arrivé(e) en sécurité") }
            },
            dismissButton = { TextButton(onClick = { vm.confirmArrival(false) }) { Text("Non, j'ai un problème") } },
        )
    }

    if (pendingReview) {
        // Remembered inside the if, so rating starts at 0 and the comment starts empty for each
        // review prompt.
        val rating = remember { mutableStateOf(0) }
        val comment = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = vm::skipReview,
            title = { Text("Notez votre wewa") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping star n sets rating to n, from 1 to 5; 0 means no star chosen yet.
                    Row {
                        (1..5).forEach { star ->
                            Row(Modifier.clickable { rating.value = star }.padding(4.dp)) { RatingStarText(star, rating) }
                        }
                    }
                    OutlinedTextField(
                        value = comment.value,
                        onValueChange = { comment.value = it },
                        label = { Text("Commentaire (facultatif)") },
                    )
                }
            },
            confirmButton = { SubmitReviewButton(vm, rating, comment) },
            dismissButton = { TextButton(onClick = vm::skipReview) { Text("Passer") } },
        )
    }

    if (showTopUp) {
        // onDone is wired to the view model's refreshWallet, so the header balance can update
        // after a top-up.
        WalletTopUpDialog(
            api = container.api,
            wallet = wallet,
            citySlug = container.citySlug,
            onDismiss = { showTopUp = false },
            onDone = vm::refreshWallet,
        )
    }
}

/** Formulaire de réservation : destination, point de rencontre, course pour un tiers, devis, demande. */
@Composable
internal fun ReservationContent(
    destinationLabel: String?,
    meetPoint: ReferencePoint?,
    refPoints: List<ReferencePoint>,
    forOther: Boolean,
    otherName: String,
    otherValidated: Boolean,
    quote: FareQuote?,
    error: String?,
    booking: RideRequestResponse?,
    loading: Boolean,
    canRequest: Boolean,
    onShowDests: () -> Unit,
    onShowMeetPoint: () -> Unit,
    onForOther: (Boolean) -> Unit,
    onOtherName: (String) -> Unit,
    onOtherValidated: () -> Unit,
    onRequestRide: () -> Unit,
) {
    Text("Où allez-vous ?", style = MaterialTheme.typography.titleMedium)
    OutlinedButton(onClick = onShowDests, modifier = Modifier.fillMaxWidth()) {
        Text(destinationLabel ?: "Choisir une destination")
    }
    // The meet point button appears only when the view model has reference points.
    if (refPoints.isNotEmpty()) {
        OutlinedButton(onClick = onShowMeetPoint, modifier = Modifier.fillMaxWidth()) {
            Text("Point de rencontre : ${meetPoint?.name ?: "Position actuelle"}")
        }
    }
    // toggleable on the whole row makes the label clickable too; the Checkbox's null callback
    // leaves the tap to the row alone, so it is handled once.
    Row(Modifier.toggleable(value = forOther, onValueChange = onForOther), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = forOther, onCheckedChange = null)
        OptionLabel("Pour quelqu'un d'autre").invoke()
    }
    if (forOther) {
        OutlinedTextField(
            value = otherName,
            onValueChange = onOtherName,
            label = { Text("Nom du passager") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Once validated, the name is shown as text instead of the button; the button stays
        // disabled while the name is blank.
        if (otherValidated) Text("Course pour $otherName")
        else TextButton(onClick = onOtherValidated, enabled = otherName.isNotBlank()) { Text("Valider le nom") }
    }
    quote?.let {
        // Distance keeps one decimal in the default locale, e.g. 3.456 shows as 3.5 in English and
        // 3,5 in French.
        Text(
            "${it.fareFc} ${it.currency ?: "FC"} · ${"%.1f".format(it.distanceKm)} km · ${it.durationMin} min",
            style = MaterialTheme.typography.titleMedium,
        )
    }
    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    // The searching message needs both a booking response and no error.
    if (booking != null && error == null) Text("Recherche d'un wewa en cours…")
    // Disabled while loading or while canRequest is false; during loading the label reads
    // "Patientez…".
    Button(onClick = onRequestRide, enabled = canRequest && !loading, modifier = Modifier.fillMaxWidth()) {
        Text(if (loading) "Patientez…" else "Demander un wewa")
    }
}

/** Course en cours : wewa, moto, statut ; SOS, partage et, si la course l'exige, la fin par QR. */
@Composable
internal fun RideLiveCard(
    ride: CurrentRide,
    onSos: () -> Unit,
    onShare: () -> Unit,
    onScanIn: () -> Unit,
    onQrReceive: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        val driver = ride.driver
        Text("Votre wewa : ${driver?.name ?: "—"}", style = MaterialTheme.typography.titleMedium)
        // Brand, colour and plate are joined with " · " after null and blank values are dropped,
        // e.g. brand X, blank colour and plate Y give "Moto : X · Y"; with none left, the line is
        // omitted.
        listOfNotNull(driver?.motoBrand, driver?.motoColor, driver?.motoPlate).filter { it.isNotBlank() }
            .takeIf { it.isNotEmpty() }?.let { Text("Moto : ${it.joinToString(" · ")}") }
        Text("Statut : ${STATUS_LABELS[ride.status] ?: ride.status.orEmpty()}")
        Text("Tarif : ${ride.fareFc} FC")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onSos, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)) {
                Text("SOS")
            }
            OutlinedButton(onClick = onShare) { Text("Partager") }
        }
        // == true treats null as false, so the QR actions show only when the ride explicitly
        // requires them.
        if (ride.completionRequiresQr == true) {
            Text("Fin de course : scannez le QR affiché par votre wewa.")
            Button(onClick = onScanIn, modifier = Modifier.fillMaxWidth()) { Text("Scanner le QR") }
            OutlinedButton(onClick = onQrReceive, modifier = Modifier.fillMaxWidth()) { Text("Saisir le code") }
        }
    }
}

/** Demande un lien de suivi de la course et l'envoie par le partage Android. */
internal fun shareRide(
    scope: CoroutineScope,
    currentRide: State<CurrentRideResponse?>,
    container: AppContainer,
    context: Context,
) {
    // Does nothing when there is no current ride id.
    val rideId = currentRide.value?.ride?.id ?: return
    scope.launch {
        try {
            // A fresh link is requested from the server on every press of "Partager".
            val link = container.api.shareRide(rideId)
            val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Suivez ma course Sika en direct : ${link.url}")
            // The chooser shows the app picker instead of sending straight to a default app.
            context.startActivity(Intent.createChooser(send, "Partager ma course"))
        } catch (e: Exception) {
            Toast.makeText(context, e.toUserMessage("Partage impossible. Réessayez."), Toast.LENGTH_SHORT).show()
        }
    }
}

/** Ouvre le scanner QR, ou demande d'abord l'accès à la caméra. */
internal fun launchQrScanner(
    context: Context,
    camPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    qrScanLauncher: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>,
) {
    // With the camera already granted, the scanner opens directly; otherwise HomeScreen's
    // permission callback opens it after a grant.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        qrScanLauncher.launch(ScanOptions())
    } else {
        camPermLauncher.launch(Manifest.permission.CAMERA)
    }
}
