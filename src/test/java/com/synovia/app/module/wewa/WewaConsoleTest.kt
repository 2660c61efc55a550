/*
 * Tests the wewa (driver) console under a signed-in WEWA account: going online, assigned rides
 * ended by QR or by GPS, market deliveries, earnings and a refused location permission. verified()
 * verifies the account through the admin endpoint. assignedRide then publishes the driver's
 * position at here and has a passenger request and search a ride from that point, asserting that
 * this driver is the only match. here is drawn in Kimbanseke with random offsets. UI waits idle
 * the main looper through shadowOf while the server state changes through the API.
 * WewaRegistrationTest signs in a PASSENGER instead and registers a driver profile from the
 * console.
 */
package com.synovia.app.module.wewa

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.synovia.app.SignedIn
import com.synovia.app.StandIn
import com.synovia.app.locate
import com.synovia.app.network.CompleteRideRequest
import com.synovia.app.network.DriverEvent
import com.synovia.app.network.LatLng
import com.synovia.app.network.OrderItemRequest
import com.synovia.app.network.OrderStatusRequest
import com.synovia.app.network.PlaceOrderRequest
import com.synovia.app.network.PositionRequest
import com.synovia.app.network.RideRequest
import com.synovia.app.network.SearchRequest
import com.synovia.app.network.SikaApi
import com.synovia.app.network.StoreLocationRequest
import com.synovia.app.network.StoreProductCreate
import com.synovia.app.notified
import com.synovia.app.sikaComposeRule
import com.synovia.app.tap
import com.synovia.app.waitForText
import kotlin.math.roundToInt
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WewaConsoleTest {
    @get:Rule(order = 0)
    val user = SignedIn("WEWA")

    @get:Rule(order = 1)
    val compose = sikaComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Lazy, because the session only exists once the SignedIn rule has run, after the fields are
     * initialised.
     */
    private val api by lazy { StandIn.api(user.session) }

    /**
     * A point of this test alone, in Kimbanseke: the nearest online wewa is this test's, and it stays
     * out of the other tests' searches (10 km around the centre).
     */
    private val here = LatLng(-4.42 - Random.nextDouble(0.03), 15.40 + Random.nextDouble(0.03))
    /**
     * The destination is 0.02 degrees north and 0.01 east of here. The GPS finish later moves the
     * phone to this point.
     */
    private val destination = LatLng(here.lat + 0.02, here.lon + 0.01)

    /** The driver verified by the back office; returns its driver profile id. */
    private fun verified(): String = runBlocking { api.driverMe() }.id.also { StandIn.admin("drivers/$it/verify") }

    /** The driver online here (by API), then a new passenger's ride from here searched and matched to it. */
    private fun assignedRide(passenger: SikaApi = StandIn.apiAs(StandIn.register("PASSENGER").second)): String = runBlocking {
        api.publishPosition(PositionRequest(here.lat, here.lon))
        val request = passenger.requestRide(RideRequest("kinshasa", here, destination)).requestId
        // Comparing with a one-element list fails the test if no driver or any other driver was
        // matched.
        assertEquals(listOf(api.driverMe().id), passenger.search(request, SearchRequest(here)).driverIds)
        // first() is taken as the newest ride; the GPS half of assignedRidesEndByQrCodeAndByGps
        // depends on that.
        api.driverRides().first().id
    }

    @Test
    fun goesOnlineAndPublishesItsPosition() {
        val driverId = verified()
        locate(here)
        compose.waitForText("Accueil wewa")
        compose.waitForText("Moto : 7623-AH")
        compose.onNodeWithText("Hors ligne").assertExists()
        // onNode requires a single match, so the online switch is the only toggleable node.
        compose.onNode(isToggleable()).performClick()
        compose.waitForText("En ligne")
        // The wait ends once wewasAround near here lists this driver, which shows the app
        // published its position.
        compose.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idle()
            runBlocking { api.wewasAround(here.lat, here.lon, 50) }.any { it.driverId == driverId }
        }
    }

    @Test
    fun assignedRidesEndByQrCodeAndByGps() {
        verified()
        val passenger = StandIn.apiAs(StandIn.register("PASSENGER").second)
        compose.waitForText("Accueil wewa")
        compose.tap("Demandes")
        // A verified driver with no ride yet sees the empty notice.
        compose.waitForText("Aucune course assignée")

        val qrRide = assignedRide(passenger)
        StandIn.admin("rides/$qrRide/completion-qr", """{"requiresQr":true}""")
        compose.waitForText("Course #$qrRide")
        compose.onNodeWithText("Wewa affecté").assertExists()
        assertTrue(notified("Nouvelle course assignée"))
        compose.tap("Je suis arrivé")
        compose.waitForText("Wewa arrivé")
        compose.tap("Client à bord")
        compose.waitForText("En cours")
        compose.tap("Afficher le QR de fin de course")
        compose.waitForText("QR de fin de course")
        // The dialog shows "Ou saisissez : <code>". The code is the text after ": ", and the
        // passenger submits it through the API as if scanned.
        val code = compose.onNodeWithText("Ou saisissez : ", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first().text.substringAfter(": ")
        assertTrue(runBlocking { passenger.completeRideV2(qrRide, CompleteRideRequest(code)) }.completed)
        // The next poll shows the ride ended under the dialog, which stays open until confirmed.
        compose.waitForText("Terminée")
        compose.tap("J'ai présenté le code")
        compose.waitUntil { compose.onAllNodesWithText("QR de fin de course").fetchSemanticsNodes().isEmpty() }

        val gpsRide = assignedRide()
        compose.waitForText("Course #$gpsRide")
        compose.tap("Je suis arrivé")
        compose.tap("Client à bord")
        // The phone is moved to the destination before the stop button, so the ride is ended at
        // the destination by GPS.
        locate(destination)
        compose.tap("Arrêter la course (à destination)")
        compose.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idle()
            // Two "Terminée" labels mean both the QR ride and the GPS ride have ended.
            compose.onAllNodesWithText("Terminée").fetchSemanticsNodes().size == 2
        }
    }

    @Test
    fun acceptsPicksUpAndDeliversAMarketOrder() {
        verified()
        val (_, shopAuth) = StandIn.register("RESTAURANT")
        val shop = StandIn.apiAs(shopAuth)
        val passenger = StandIn.apiAs(StandIn.register("PASSENGER").second)
        val product = runBlocking {
            // The store stands at here, next to this driver.
            shop.setStoreLocation(StoreLocationRequest(here.lat, here.lon))
            shop.createProduct(StoreProductCreate(name = "Poulet mayo", basePriceFc = 5000))
        }
        compose.waitForText("Accueil wewa")
        compose.tap("Livraisons")
        compose.waitForText("Disponibles")

        val order = runBlocking {
            // The order is two units of the product, delivered to the destination point.
            val placed = passenger.placeOrder(
                PlaceOrderRequest(shop.merchantStore().id, listOf(OrderItemRequest(product.id, 2)), destination.lat, destination.lon),
            )
            // The order is moved to READY, after which the test waits for it in the list of
            // available deliveries.
            listOf("ACCEPTED", "PREPARING", "READY").forEach { shop.advanceOrder(placed.id, OrderStatusRequest(it)) }
            placed
        }
        // card matches nodes that share a parent with this order's heading. The buttons below
        // therefore act on this order, not on another test's order.
        val card = hasAnySibling(hasText("Commande ${order.code}"))
        // Other tests' ready orders may stand before this one in the list.
        compose.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            // performScrollToNode throws until the card is in the list, and runCatching turns that
            // into a false that waitUntil retries.
            runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText("Commande ${order.code}")) }.isSuccess
        }
        assertTrue(notified("Nouvelle livraison disponible"))
        compose.onNode(hasText("Accepter la livraison") and card).performClick()
        compose.waitForText("Mes livraisons en cours")
        // Each delivery step shows an OK toast. After accept, pickup and delivery the count is 3.
        assertEquals("OK", ShadowToast.getTextOfLatestToast())
        compose.onNode(hasText("J'ai récupéré le colis chez le marchand") and card).performClick()
        compose.waitForText("Colis livré au client")
        compose.onNode(hasText("Colis livré au client") and card).performClick()
        compose.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodesWithText("Mes livraisons en cours").fetchSemanticsNodes().isEmpty()
        }
        assertEquals(3, ShadowToast.shownToastCount())
        assertEquals("OK", ShadowToast.getTextOfLatestToast())
        assertEquals("DELIVERED", runBlocking { passenger.orderDetail(order.id) }.status)
    }

    @Test
    fun showsEarningsOfCompletedRides() {
        verified()
        val ride = assignedRide()
        // The ride is finished through the API at the destination, without a QR, before the Gains
        // tab opens.
        val (fare, me) = runBlocking {
            api.driverEvent(ride, DriverEvent("ARRIVED"))
            api.driverEvent(ride, DriverEvent("PASSENGER_ONBOARD"))
            assertTrue(api.completeRideV2(ride, CompleteRideRequest(wewaLat = destination.lat, wewaLng = destination.lon)).completed)
            api.driverRides().first().fareFc to api.driverMe()
        }
        compose.waitForText("Accueil wewa")
        compose.tap("Gains")
        compose.waitForText("Solde wallet : ${me.walletBalance} FC")
        compose.onNodeWithText("Courses terminées : 1").assertExists()
        compose.onNodeWithText("Total des courses : $fare FC").assertExists()
        compose.onNodeWithText("Commission : 15 %").assertExists()
        // Net is the fare minus the 15 % commission, rounded. For example, a 3 000 FC fare gives 3
        // 000 × 0.85 = 2 550 FC.
        compose.onNodeWithText("Net gagné : ${(fare * 0.85).roundToInt()} FC").assertExists()
    }

    @Test
    fun refusedLocationKeepsTheDriverOffline() {
        compose.waitForText("Hors ligne")
        compose.onNode(isToggleable()).performClick()
        // The toggle asks for fine location. The test answers that same request with DENIED
        // through the activity's callback on the UI thread.
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        compose.runOnUiThread {
            compose.activity.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED),
            )
        }
        compose.waitForText("Accès à la localisation requis pour passer en ligne.")
        // After the refusal the switch stays on Hors ligne.
        compose.onNodeWithText("Hors ligne").assertExists()
    }
}

/**
 * A PASSENGER with no driver profile switches to Wewa, sees the empty notice, and registers from
 * the console's Profil tab.
 */
@RunWith(RobolectricTestRunner::class)
class WewaRegistrationTest {
    @get:Rule(order = 0)
    val user = SignedIn("PASSENGER")

    @get:Rule(order = 1)
    val compose = sikaComposeRule()

    @Test
    fun aPassengerRegistersAsDriverFromTheWewaProfile() {
        compose.waitForText("Profil")
        compose.onNodeWithText("Profil").performClick()
        compose.waitForText("Changer de compte → Wewa")
        compose.onNodeWithText("Changer de compte → Wewa").performScrollTo().performClick()
        compose.waitForText("Aucun profil wewa : inscrivez-vous depuis l'onglet Profil.")
        // In the wewa console, the Profil tab holds the driver registration form.
        compose.onNodeWithText("Profil").performClick()
        compose.waitForText("Inscription conducteur")
        // The harmless mistake: no plate, no sending.
        compose.onNodeWithText("Envoyer le dossier").assertIsNotEnabled()
        compose.onNode(hasText("Plaque") and hasSetTextAction()).performTextInput("1234-AB")
        compose.onNodeWithText("Envoyer le dossier").performClick()
        // A sent file waits for back-office verification, and the typed plate appears on the moto
        // line.
        compose.waitForText("Statut : Dossier en attente de vérification")
        compose.onNodeWithText("Moto : 1234-AB", substring = true).assertExists()
    }
}
