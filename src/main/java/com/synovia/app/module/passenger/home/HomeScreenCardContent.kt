/*
 * Renders the passenger home bottom card, which shows either a live-ride panel or the reservation
 * form. The caller passes in state holders and a BookingViewModel. Reading `.value` inside invoke
 * ties each one to this composition, so the card recomposes when any of them changes. Callbacks
 * write flags such as showSos, showQrScan, showDests and showMeetPoint, which the caller reads to
 * open its sheets. Booking actions go straight to the view model.
 */
package com.synovia.app.module.passenger.home

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import com.synovia.app.R
import com.synovia.app.di.AppContainer
import com.synovia.app.network.CurrentRide
import com.synovia.app.network.CurrentRideResponse
import com.synovia.app.network.FareQuote
import com.synovia.app.network.LatLng
import com.synovia.app.network.ReferencePoint
import com.synovia.app.network.RideRequestResponse

import kotlinx.coroutines.CoroutineScope

/**
 * Every field except live is a State holder and is read at composition time. live is a plain value
 * fixed at construction, so switching between the ride and reservation views needs a new instance.
 */
internal class HomeScreenCardContent(
    private val live: CurrentRide?,
    private val showSos: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val currentRide: State<CurrentRideResponse?>,
    private val container: AppContainer,
    private val context: Context,
    private val camPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val qrScanLauncher: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>,
    private val showQrScan: MutableState<Boolean>,
    private val destination: State<LatLng?>,
    private val vm: BookingViewModel,
    private val meetPoint: State<ReferencePoint?>,
    private val refPoints: State<List<ReferencePoint>>,
    private val forOther: State<Boolean>,
    private val otherName: State<String>,
    private val otherValidated: MutableState<Boolean>,
    private val quote: State<FareQuote?>,
    private val error: State<String?>,
    private val booking: State<RideRequestResponse?>,
    private val loading: State<Boolean>,
    private val showDests: MutableState<Boolean>,
    private val showMeetPoint: MutableState<Boolean>,
) {

    /**
     * Lays out a padded, vertically scrolling column with 8 dp between its children.
     */
    @Composable
    operator fun invoke(
        columnScope: ColumnScope
    ) {
        // Padding comes before verticalScroll, so the 16 dp inset stays fixed and does not scroll
        // with the content.
        val modifier = Modifier
            .padding(16.dp)
            .verticalScroll(rememberScrollState())
        Column(
            modifier,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A live ride takes precedence, and none of the reservation controls are built while
            // it is non-null.
            if (live != null) {
                // SOS and QR-receive only raise flags for the caller to handle. Share and scan-in
                // run helpers that need the scope, context and activity-result launchers.
                RideLiveCard(
                    ride = live,
                    onSos = { showSos.value = true },
                    onShare = { shareRide(scope, currentRide, container, context) },
                    onScanIn = { launchQrScanner(context, camPermLauncher, qrScanLauncher) },
                    onQrReceive = { showQrScan.value = true }
                )
            } else {
                // The back button shows only after a destination is picked, and clearing it
                // returns the passenger to destination selection.
                if (destination.value != null) {
                    TextButton(onClick = vm::clearDestination) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(stringResource(R.string.common_back))
                        }
                    }
                }
                // The quote is read once so that canRequest and ReservationContent judge the same
                // value within this composition. A null quote makes canRequest false.
                val quoteVal =
                    quote.value
                // A request needs a destination, a quote within the 10 km limit and no existing
                // booking. For example, with booking non-null this is false, so a second request
                // cannot start.
                val canRequest: Boolean = destination.value != null && booking.value == null && quoteVal?.overMaxDistance == false
                // ReservationContent receives plain snapshot values, and every user action flows
                // back through the callbacks below.
                ReservationContent(
                    destinationLabel = destination.value?.label,
                    meetPoint = meetPoint.value,
                    refPoints = refPoints.value,
                    forOther = forOther.value,
                    otherName = otherName.value,
                    otherValidated = otherValidated.value,
                    quote = quoteVal,
                    error = error.value,
                    booking = booking.value,
                    loading = loading.value,
                    canRequest = canRequest,
                    onShowDests = { showDests.value = true },
                    onShowMeetPoint = { showMeetPoint.value = true },
                    onForOther = {
                        otherValidated.value = false
                        vm.setForOther(it)
                    },
                    onOtherName = {
                        otherValidated.value = false
                        vm.setOtherName(it)
                    },
                    onOtherValidated = {
                        otherValidated.value = true
                        showDests.value = true
                    },
                    onRequestRide = vm::requestRide,
                )
            }
        }
    }

}
