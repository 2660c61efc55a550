package com.synovia.app.module.passenger.home

import androidx.compose.runtime.Composer

import com.synovia.app.network.FareQuote
import com.synovia.app.network.ReferencePoint
import com.synovia.app.network.RideRequestResponse

/**
 * Holds every argument of homeScreenContent so the call can be replayed later with only a Composer
 * and an Int. The stored changed and changed1 values are passed back exactly as captured.
 */
class HomeScreenContentLambda(
    val destinationLabel: String?,
    val meetPoint: ReferencePoint?,
    val refPoints: List<ReferencePoint>,
    val forOther: Boolean,
    val otherName: String,
    val otherValidated: Boolean,
    val quote: FareQuote?,
    val error: String?,
    val booking: RideRequestResponse?,
    val loading: Boolean,
    val canRequest: Boolean,
    val onShowDests: () -> Unit,
    val onShowMeetPoint: () -> Unit,
    val onForOther: (Boolean) -> Unit,
    val onOtherName: (String) -> Unit,
    val onOtherValidated: () -> Unit,
    val onRequestRide: () -> Unit,
    val changed: Int,
    val changed1: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * The Int received here goes in as the last argument, after the stored changed and changed1
     * values.
     */
    override fun invoke(
        composer: Composer,
        force: Int
    ): Unit = homeScreenContent(
        destinationLabel, meetPoint, refPoints, forOther, otherName, otherValidated,
        quote, error, booking, loading, canRequest,
        onShowDests, onShowMeetPoint, onForOther, onOtherName, onOtherValidated, onRequestRide,
        changed, changed1,
        composer, force
    )

}
