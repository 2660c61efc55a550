/*
 * Exercises the passenger home screen from booking to the end of a ride, plus SOS, sharing, wallet
 * top-up, promotions and refusals. Robolectric shadows drive the main looper, grant permissions
 * and inspect the activities the app starts. Each test gets its own random point, here, and
 * wewaHere puts a verified wewa online exactly there, so matchedRide's search matches that wewa.
 * The view model polls the current ride on a timer: afterPoll moves the main looper forward 5
 * seconds before waiting, and waitUntilGone idles the looper while waiting for text to vanish.
 * start and qrCode move a ride to in progress and read its end code, and enterCode types a code
 * into the dialog.
 */
package com.synovia.app.module.passenger.home

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.synovia.app.SignedIn
import com.synovia.app.StandIn
import com.synovia.app.locate
import com.synovia.app.network.AuthResponse
import com.synovia.app.network.CompleteRideRequest
import com.synovia.app.network.DriverEvent
import com.synovia.app.network.EmergencyContactRequest
import com.synovia.app.network.LatLng
import com.synovia.app.network.PositionRequest
import com.synovia.app.network.RideRequest
import com.synovia.app.network.SearchRequest
import com.synovia.app.network.SikaApi
import com.synovia.app.network.StoreProductCreate
import com.synovia.app.network.WalletTopUpRequest
import com.synovia.app.notified
import com.synovia.app.sikaComposeRule
import com.synovia.app.tap
import com.synovia.app.waitForText
import java.time.Duration
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** 320 dp wide: a dialog holding a text field never gets idle in a wider window (Robolectric issue 8460). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class HomeScreenTest {
    @get:Rule(order = 0)
    val user = SignedIn("PASSENGER")

    @get:Rule(order = 1)
    val compose = sikaComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Lazy, because the field initialisers run when the class is built, before the SignedIn rule
     * has created the session.
     */
    private val api by lazy { StandIn.api(user.session) }

    /** Near Kinshasa's centre, a point of this test alone: the wewa put there is the nearest to it. */
    private val here = LatLng(-4.3045 + Random.nextDouble(-0.002, 0.002), 15.313 + Random.nextDouble(-0.002, 0.002))

    /** A verified wewa online here; its account and API. */
    private fun wewaHere(): Pair<AuthResponse, SikaApi> {
        // register returns a pair. Its second part is the auth used both for the verify call and
        // for apiAs.
        val auth = StandIn.register("WEWA").second
        StandIn.admin("drivers/${auth.userId}/verify")
        val wewa = StandIn.apiAs(auth)
        // The position is published before any search, so the wewa is already online when a ride
        // from here is searched.
        runBlocking { wewa.publishPosition(PositionRequest(here.lat, here.lon)) }
        return auth to wewa
    }

    /** A ride from here that the passenger asked for by API, matched to a wewa here; its id and the wewa's API. */
    private fun matchedRide(): Pair<String, SikaApi> {
        val wewa = wewaHere().second
        val ride = runBlocking {
            // The destination is 0.02 degrees of latitude south of here. requestRide only returns
            // a request id, and the search then matches a wewa.
            val request = api.requestRide(RideRequest("kinshasa", here, LatLng(here.lat - 0.02, here.lon))).requestId
            api.search(request, SearchRequest(here))
            // The ride id is read on the wewa's side: the first ride of this freshly registered
            // wewa.
            wewa.driverRides().first().id
        }
        return ride to wewa
    }

    /** Lets the view model's next poll of the current ride (every 5 s) run, then waits for [text]. */
    private fun afterPoll(text: String) {
        // idleFor moves the main looper's clock forward by the 5 s poll interval, so the delayed
        // poll runs before the wait starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        compose.waitForText(text)
    }

    /**
     * Each check first idles the main looper so queued work can run. It waits up to 15 s until no
     * node shows the text.
     */
    private fun waitUntilGone(text: String) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    @Test
    fun booksFollowsAndFinishesARide() {
        val wewa = wewaHere().second
        locate(here)
        // Book: a meet point, a ride for someone else, a searched destination, its quote, the request.
        compose.tap("Point de rencontre : Position actuelle")
        compose.waitForText("Place de la Poste")
        compose.onNodeWithText("Place de la Poste").performClick()
        compose.onNodeWithText("Point de rencontre : Place de la Poste").assertExists()
        // onNode needs exactly one match, so the ride-for-someone-else switch is the screen's only
        // toggleable node. Turning it on asks for the passenger's name.
        compose.onNode(isToggleable()).performClick()
        compose.waitForText("Nom du passager")
        // hasSetTextAction selects the editable field rather than a label that carries the same
        // text.
        compose.onNode(hasText("Nom du passager") and hasSetTextAction()).performTextInput("Maman Ngalula")
        compose.waitForText("Maman Ngalula")
        compose.tap("Valider le nom")
        compose.waitForText("Rechercher un lieu ou un quartier")
        compose.onNode(hasText("Rechercher un lieu ou un quartier") and hasSetTextAction()).performTextInput("Gare")
        compose.waitForText("Gare Centrale · Gombe", substring = true)
        compose.onNodeWithText("Gare Centrale · Gombe", substring = true).performClick()
        // The quote is complete once a duration ending in " min" appears, together with the fare
        // line checked below.
        compose.waitForText(" min", substring = true)
        compose.onNodeWithText("Course pour Maman Ngalula").assertExists()
        compose.onNodeWithText(" FC · ", substring = true).assertExists()
        compose.waitForText("Demander un wewa")
        compose.onNodeWithText("Demander un wewa").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Recherche d'un wewa en cours…")

        // Follow: the next poll shows the live card; the wewa's positions reach it through the socket.
        afterPoll("Votre wewa : Test wewa")
        compose.onNodeWithText("Moto : TVS · 7623-AH").assertExists()
        compose.onNodeWithText("Statut : wewa en route").assertExists()
        compose.onNodeWithText("Calcul du trajet…").assertExists()
        assertTrue(notified("Wewa en route"))
        // A second position 0.003 degrees north of here gives the pickup leg a start, so the
        // "Calcul du trajet…" placeholder has to disappear.
        runBlocking { wewa.publishPosition(PositionRequest(here.lat + 0.003, here.lon)) }
        waitUntilGone("Calcul du trajet…")
        compose.onNodeWithText("Wewa en route vers vous").assertExists()
        val rideId = runBlocking { wewa.driverRides().first().id }
        // start sends ARRIVED and then PASSENGER_ONBOARD, so the next poll reports the ride as in
        // progress.
        start(rideId, wewa)
        afterPoll("Statut : en course")
        compose.waitForText("Arrivée dans ", substring = true)
        // Not the pickup leg's ETA: the ride's own route was not known yet when the status changed.
        assertTrue(notified("Course en cours", "Vous êtes en route. Bon voyage avec Sika !"))

        // Finish: the wewa's QR, scanned once the camera is allowed; arrival in safety; a rating.
        StandIn.admin("rides/$rideId/completion-qr", """{"requiresQr":true}""")
        val code = runBlocking { wewa.completeRideV2(rideId, CompleteRideRequest()) }.qrCode!!
        afterPoll("Scanner le QR")
        compose.onNodeWithText("Scanner le QR").performClick()
        // The first tap only asks for the camera permission. The second tap, after the grant,
        // starts the scanner.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(compose.activity).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        compose.onNodeWithText("Scanner le QR").performClick()
        // The scanner is started for a result. Feeding RESULT_OK with SCAN_RESULT set to the
        // wewa's code hands the code to the app.
        val scan = shadowOf(compose.activity).nextStartedActivityForResult
        compose.runOnUiThread {
            shadowOf(compose.activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
        }
        compose.tap("Oui, je suis arrivé(e) en sécurité")
        compose.waitForText("Notez votre wewa")
        // Sending stays disabled until a star is chosen.
        compose.onNodeWithText("Envoyer l'avis").assertIsNotEnabled()
        // Index 3 is the fourth star, so the wewa's average checked at the end is 4.0.
        compose.onAllNodesWithText("★")[3].performClick()
        compose.onNodeWithText("Envoyer l'avis").assertIsEnabled().performClick()
        waitUntilGone("Notez votre wewa")
        // Once the review closes, the next poll brings back the idle home screen with no search
        // running.
        afterPoll("Choisir une destination")
        compose.onNodeWithText("Recherche d'un wewa en cours…").assertDoesNotExist()
        assertEquals(4.0, runBlocking { wewa.driverMe() }.rating?.average)
    }

    @Test
    fun sosCallsAndTextsForHelpAndShareSendsTheRideLink() {
        // The contact is saved through the API before the screen loads, so the SOS dialog names
        // Papa Kalala.
        runBlocking { api.updateEmergencyContact(EmergencyContactRequest("Papa Kalala", "+243990001122")) }
        matchedRide()
        locate(here)
        compose.tap("SOS")
        compose.waitForText("SOS — Urgence")
        compose.tap("Appeler la police (112)")
        // Each tap starts one activity. nextStartedActivity removes it from the queue, so each
        // check reads the intent of the tap just before.
        shadowOf(app).nextStartedActivity.let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:112", it.dataString)
        }
        compose.tap("Appeler mon contact d'urgence (Papa Kalala)")
        assertEquals("tel:+243990001122", shadowOf(app).nextStartedActivity.dataString)
        compose.tap("Envoyer ma position par SMS à Papa Kalala")
        shadowOf(app).nextStartedActivity.let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            assertEquals("smsto:+243990001122", it.dataString)
            // The SMS body carries the link built from this test's here coordinates.
            assertEquals(
                "SOS Sika : j'ai besoin d'aide. Ma position : https://maps.google.com/?q=${here.lat},${here.lon}",
                it.getStringExtra("sms_body"),
            )
        }
        compose.tap("Fermer")
        compose.tap("Partager")
        // The share intent is only started after work on the main looper. The test idles until an
        // activity is queued, and peek leaves it there for the next line.
        compose.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).peekNextStartedActivity() != null
        }
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Only the prefix is checked, because the part after share/ changes from ride to ride.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Suivez ma course Sika en direct : ${StandIn.baseUrl}share/"))
    }

    @Test
    fun topsUpTheWalletAndRefusesAReusedReference() {
        // A six-digit reference from MP100000 to MP999999, random so that runs seldom reuse an
        // existing deposit reference.
        val reference = "MP" + Random.nextInt(100_000, 1_000_000)
        // A fresh passenger's wallet starts at 0 FC.
        compose.waitForText("Wallet : 0 FC")
        compose.tap("Recharger")
        compose.waitForText("Recharger le solde")
        compose.tap("Airtel Money — Agence Gombe · +243970000101")
        val field = compose.onNode(hasText("Référence du dépôt") and hasSetTextAction())
        field.performTextInput(reference)
        // Envoyer is tapped only after the reference check has reported it free.
        compose.waitForText("Cette référence est disponible.")
        compose.tap("Envoyer")
        compose.waitForText("Recharge enregistrée, en attente de validation.")
        // The harmless mistake: the same deposit reference for a second top-up.
        field.performTextReplacement("")
        field.performTextInput(reference)
        compose.waitForText("Cette référence existe déjà sur la plateforme. Merci d'utiliser une autre référence.")
        compose.onNodeWithText("Envoyer").assertIsNotEnabled()
        // A reference free when checked but used by someone else before sending: the server's refusal.
        field.performTextReplacement("$reference-2")
        compose.waitForText("Cette référence est disponible.")
        // A second fresh PASSENGER account tops up 5000 FC with the -2 reference after the screen
        // has shown it as free.
        runBlocking { StandIn.apiAs(StandIn.register("PASSENGER").second).walletTopUp(WalletTopUpRequest(5000, "MPESA", "$reference-2")) }
        compose.tap("Envoyer")
        compose.waitForText("Cette référence a déjà été utilisée.")
    }

    @Test
    fun aPromotionOpensTheMarkets() {
        val shop = StandIn.apiAs(StandIn.register("RESTAURANT").second)
        val product = "Pondu " + Random.nextInt(100_000)
        runBlocking { shop.createProduct(StoreProductCreate(name = product, basePriceFc = 8000, promoPriceFc = 6000, promoHours = 2)) }
        // The chip shows the promo price, 6000 FC, not the 8000 FC base price. The random suffix
        // tells this product apart from other tests' products.
        val chip = "Maison RESTAURANT : $product · 6000 FC"
        compose.waitForText(chip)
        compose.onNodeWithText(chip).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("🛒 Épiceries")
        // Requiring isSelectable picks the tab itself among nodes with the same text, and that tab
        // must now be selected.
        compose.onNode(hasText("Marchés") and isSelectable()).assertIsSelected()
    }

    @Test
    fun refusesAnUnknownPlaceAFarDestinationAndAWrongQrCode() {
        locate(here)
        compose.tap("Choisir une destination")
        compose.waitForText("Gare Centrale · Gombe", substring = true)
        // "zzz" matches no known place, so the empty-result notice appears.
        compose.onNode(hasText("Rechercher un lieu ou un quartier") and hasSetTextAction()).performTextInput("zzz")
        compose.waitForText("Aucun lieu trouvé")
        compose.onNode(hasText("Rechercher un lieu ou un quartier") and hasSetTextAction()).performTextReplacement("Lemba")
        compose.waitForText("Lemba · Lemba", substring = true)
        compose.onNodeWithText("Lemba · Lemba", substring = true).performClick()
        // Lemba lies more than 10 km from here, so the quote is refused and the request button is
        // disabled.
        compose.waitForText("Course de plus de 10 km refusée")
        compose.onNodeWithText("Demander un wewa").assertIsNotEnabled()
        // Tapping the chosen place reopens the search, and Fermer closes it before the ride part
        // begins.
        compose.tap("Lemba")
        compose.waitForText("Rechercher un lieu ou un quartier")
        compose.tap("Fermer")

        val (ride, wewa) = matchedRide()
        StandIn.admin("rides/$ride/completion-qr", """{"requiresQr":true}""")
        // With a QR required for this ride, the poll adds code entry to the ride card.
        afterPoll("Saisir le code")
        enterCode("ABCD2345")
        compose.waitForText("QR invalide")

        // The right code; then the server loses the ride (reset), so the safety answer fails: its prompt stays.
        enterCode(qrCode(ride, wewa))
        compose.waitForText("Oui, je suis arrivé(e) en sécurité")
        // The reset makes the server lose the ride, so answering the prompt fails. The 3 s wait
        // must time out and the prompt must stay.
        StandIn.admin("reset")
        compose.onNodeWithText("Oui, je suis arrivé(e) en sécurité").performClick()
        assertThrows(ComposeTimeoutException::class.java) { compose.waitForText("Notez votre wewa", timeoutMillis = 3_000) }
        compose.onNodeWithText("Oui, je suis arrivé(e) en sécurité").assertExists()
    }

    /** Its [wewa] at the meet point, then the passenger on board: [ride] is in progress. */
    private fun start(ride: String, wewa: SikaApi) = runBlocking {
        wewa.driverEvent(ride, DriverEvent("ARRIVED"))
        wewa.driverEvent(ride, DriverEvent("PASSENGER_ONBOARD"))
    }

    /** Starts [ride] and has its [wewa] show the end-of-ride QR; its code. */
    private fun qrCode(ride: String, wewa: SikaApi): String {
        // The ride is started first, so the completion call is made on an in-progress ride and
        // returns the QR code.
        start(ride, wewa)
        return runBlocking { wewa.completeRideV2(ride, CompleteRideRequest()).qrCode!! }
    }

    /**
     * Opens the code dialog from the ride card, types the code and validates. Callers then wait
     * for the outcome themselves.
     */
    private fun enterCode(code: String) {
        compose.tap("Saisir le code")
        compose.waitForText("Code de fin de course")
        compose.onNode(hasText("Code du QR du wewa") and hasSetTextAction()).performTextInput(code)
        compose.tap("Valider")
    }

    @Test
    fun theReviewAfterAQrFinishRatesThatRide() {
        locate(here)
        // A first ride, ended by its wewa at the destination and seen by the poll; its review skipped.
        val (first, firstWewa) = matchedRide()
        start(first, firstWewa)
        runBlocking {
            // Passing the destination point as the wewa's position ends this ride without a QR.
            // The published position puts the wewa there as well.
            firstWewa.completeRideV2(first, CompleteRideRequest(wewaLat = here.lat - 0.02, wewaLng = here.lon))
            firstWewa.publishPosition(PositionRequest(here.lat - 0.02, here.lon))
        }
        afterPoll("Oui, je suis arrivé(e) en sécurité")
        compose.tap("Oui, je suis arrivé(e) en sécurité")
        // Passer skips the first ride's review, so the first wewa gets no rating from it.
        compose.tap("Passer")

        // A second ride, ended by its wewa's code: the review rates this ride's wewa.
        val (second, secondWewa) = matchedRide()
        StandIn.admin("rides/$second/completion-qr", """{"requiresQr":true}""")
        val code = qrCode(second, secondWewa)
        afterPoll("Saisir le code")
        enterCode(code)
        compose.tap("Oui, je suis arrivé(e) en sécurité")
        compose.waitForText("Notez votre wewa")
        compose.onAllNodesWithText("★")[3].performClick()
        compose.onNodeWithText("Envoyer l'avis").performClick()
        waitUntilGone("Notez votre wewa")
        // Only secondWewa is checked: its 4.0 shows the review went to the QR-finished ride, not
        // the skipped one.
        assertEquals(4.0, runBlocking { secondWewa.driverMe() }.rating?.average)
    }
}
