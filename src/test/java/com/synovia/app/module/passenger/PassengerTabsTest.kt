/*
 * Checks the passenger console's Messages, Historique and Profil tabs by setting server state
 * through the API, then reading and typing in the UI. matchedRide builds the shared starting
 * point: a verified wewa publishes a position, and the passenger requests a ride from that same
 * point and searches, so the wewa is matched. It returns the ride's fare and distance formatted as
 * one text line, so tests can find the ride by that text. tab waits for a label before clicking
 * it. Switching to Accueil and back makes a tab load again.
 */
package com.synovia.app.module.passenger

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.synovia.app.SignedIn
import com.synovia.app.StandIn
import com.synovia.app.network.AuthResponse
import com.synovia.app.network.LatLng
import com.synovia.app.network.PositionRequest
import com.synovia.app.network.RideRequest
import com.synovia.app.network.SearchRequest
import com.synovia.app.network.SocketClient
import com.synovia.app.sikaComposeRule
import com.synovia.app.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PassengerTabsTest {
    /**
     * Order 0 signs the passenger in before the compose rule starts.
     */
    @get:Rule(order = 0)
    val user = SignedIn("PASSENGER")

    @get:Rule(order = 1)
    val compose = sikaComposeRule()

    /**
     * A verified wewa online at Gombe, then a ride the passenger requests from there and that the
     * search matches; returns the wewa, the ride's id and its "fare · distance" line.
     */
    private fun matchedRide(): Triple<AuthResponse, String, String> {
        // actor registers a fresh WEWA account. The admin call then verifies it, using its user
        // id, before it goes online.
        val (wewa, wewaApi) = actor("WEWA")
        StandIn.admin("drivers/${wewa.userId}/verify")
        val api = StandIn.api(user.session)
        val ride = runBlocking {
            // The wewa's position and the ride's start are the same point, so the search below can
            // match this wewa.
            wewaApi.publishPosition(PositionRequest(-4.3055, 15.3128))
            val from = LatLng(-4.3055, 15.3128)
            // Fare and distance are computed by the server and only read back below.
            val request = api.requestRide(RideRequest("kinshasa", from, LatLng(-4.33, 15.32)))
            api.search(request.requestId, SearchRequest(from))
            // The first history entry is taken as this ride. The !! makes the test fail at once if
            // no ride is attached to it.
            api.rideHistory().first().ride!!
        }
        // The line is formatted with the default locale. For example, a fare of 2800 with 3.456 km
        // gives "2800 FC · 3.5 km".
        return Triple(wewa, ride.id, "${ride.fareFc} FC · ${String.format("%.1f", ride.distanceKm)} km")
    }

    /** Opens a tab of the console (after the splash). */
    private fun tab(label: String) {
        compose.waitForText(label)
        compose.onNodeWithText(label).performClick()
    }

    @Test
    fun chatsWithTheWewa() {
        val (wewa, rideId, fare) = matchedRide()
        tab("Messages")
        // The conversation card shows "à l'instant" because the ride was just created.
        compose.waitForText("Course à l'instant")
        compose.onNodeWithText(fare).assertExists()
        compose.onNodeWithText("MATCHED").assertExists()
        compose.onNodeWithText("Ouvrir").performClick()
        compose.waitForText("Fil de discussion")
        // substring is needed because the empty-thread notice is part of a longer text.
        compose.waitForText("Aucun message pour l'instant.", substring = true)

        compose.onNodeWithText("Écrivez à votre wewa…").performTextInput("Bonjour")
        compose.onNodeWithContentDescription("Envoyer").performClick()
        compose.waitForText("Bonjour")
        // The wewa answers from its own socket.
        val driver = SocketClient(StandIn.baseUrl).apply { connect() }
        // The message is sent under the wewa's user id, so the thread shows it under the wewa's
        // name, Test wewa.
        driver.sendRideMessage(rideId, wewa.userId, "J'arrive dans 2 minutes")
        compose.waitForText("J'arrive dans 2 minutes")
        compose.onNodeWithText("Test wewa").assertExists()
        // The second socket is closed before the thread is reopened. The later check therefore
        // depends on the stored history, not on live delivery.
        driver.disconnect()

        // Reopened, the thread comes back from the history.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Ouvrir").performClick()
        compose.waitForText("J'arrive dans 2 minutes")
        compose.onNodeWithText("Bonjour").assertExists()
    }

    @Test
    fun listsTripHistory() {
        tab("Historique")
        // The history is checked before any ride exists, so the empty notice must show.
        compose.waitForText("Aucune course pour l'instant.")
        val (_, rideId, fare) = matchedRide()
        // The admin no-show call cancels the matched ride, and Historique shows it as CANCELLED NO
        // SHOW.
        StandIn.admin("rides/$rideId/no-show")
        // Leaving and reopening Historique makes it load again and list the cancelled ride.
        tab("Accueil")
        tab("Historique")
        compose.waitForText("CANCELLED NO SHOW")
        compose.onNodeWithText(fare).assertExists()
        compose.onNodeWithText("à l'instant").assertExists()
    }

    @Test
    fun savesTheEmergencyContact() {
        tab("Profil")
        compose.waitForText("Nom (ex : Maman)")
        compose.onNodeWithText("Nom (ex : Maman)").performTextInput("Maman")
        val phone = compose.onNodeWithText("Téléphone (ex : +243970000000)")
        // A letters-only number brings the invalid-number message, while the name already typed
        // stays in its field.
        phone.performTextInput("abc")
        compose.onNodeWithText("Enregistrer mon contact d'urgence").performClick()
        compose.waitForText("Numéro du contact d'urgence invalide")
        phone.performTextReplacement("+243970000001")
        compose.onNodeWithText("Enregistrer mon contact d'urgence").performClick()
        compose.waitForText("Contact d'urgence enregistré.")
        // Reading the name back from the API shows the save reached the server, not just the
        // screen.
        assertEquals("Maman", runBlocking { StandIn.api(user.session).passengerMe() }.emergencyContactName)

        // Read back when the tab opens again.
        tab("Accueil")
        tab("Profil")
        compose.waitForText("+243970000001")
        compose.onNodeWithText("Maman").assertExists()
    }
}
