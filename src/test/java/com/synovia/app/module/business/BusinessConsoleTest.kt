/*
 * Drives the business console end to end under Robolectric. SignedIn registers a fresh BUSINESS
 * account and saves its session before sikaComposeRule launches MainActivity, so each test starts
 * signed in on the shipment list. Set-up data goes straight through StandIn's API client and admin
 * routes. The checks act through the UI and, where the screen cannot prove a result, read it back
 * through the same API.
 */
package com.synovia.app.module.business

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.synovia.app.StandIn
import com.synovia.app.SignedIn
import com.synovia.app.network.B2bPoint
import com.synovia.app.network.B2bShipment
import com.synovia.app.network.CreateShipmentRequest
import com.synovia.app.sikaComposeRule
import com.synovia.app.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusinessConsoleTest {
    /**
     * Order 0, so the account exists and its session is stored before the activity reads it. Tests
     * later read phone and session from here.
     */
    @get:Rule(order = 0)
    val user = SignedIn("BUSINESS")

    @get:Rule(order = 1)
    val compose = sikaComposeRule()

    /** A shipment of this organization made through the API (set-up, not the job under test). */
    private fun shipment(to: String): B2bShipment = runBlocking {
        // Uses the UI's own session, so each shipment belongs to the signed-in organization and
        // shows in its list.
        StandIn.api(user.session).createB2bShipment(
            CreateShipmentRequest(
                pickup = B2bPoint(-4.3055, 15.3128, "Siège", communeSlug = "gombe"),
                delivery = B2bPoint(-4.3500, 15.3170, to, contactPhone = "0811111111", communeSlug = "kalamu"),
            ),
        )
    }

    /**
     * Seeing the list title means the console has loaded past the splash.
     */
    private fun openList() = compose.waitForText("Mes livraisons")

    /** Leaves a screen whose text field has focus: one still focused when the activity closes keeps the next test from idling. */
    private fun backToList() {
        // Tapping the Livraisons tab leaves the screen that holds the focused field.
        compose.onNodeWithText("Livraisons").performClick()
        openList()
    }

    @Test
    fun listFiltersByStatus() {
        openList()
        // A fresh account starts with no shipments.
        compose.waitForText("Aucune livraison pour le moment.")
        val open = shipment("Client ouvert")
        val done = shipment("Client livré")
        // Moves one shipment to DELIVERED so the two filters differ. The other stays at its first
        // status, shown as Créée.
        StandIn.admin("shipments/${done.id}/advance", """{"status":"DELIVERED"}""")

        // The Livrée filter must list only the delivered shipment. The open one's number has zero
        // nodes.
        compose.onNodeWithText("Livrée").performClick()
        compose.waitForText("N° ${done.trackingNumber}")
        compose.onNodeWithText("Statut : Livrée").assertIsDisplayed()
        compose.onNodeWithText("À : Client livré").assertIsDisplayed()
        assertEquals(0, compose.onAllNodesWithText("N° ${open.trackingNumber}").fetchSemanticsNodes().size)

        // Toutes lists both again. Waiting on the open one's number covers the reload after the
        // filter change.
        compose.onNodeWithText("Toutes").performClick()
        compose.waitForText("N° ${open.trackingNumber}")
        compose.onNodeWithText("Statut : Créée").assertIsDisplayed()
        compose.onNodeWithText("N° ${done.trackingNumber}").assertIsDisplayed()
    }

    @Test
    fun newShipmentQuoteConfirmIsListed() {
        openList()
        compose.onNodeWithText("Nouvelle livraison").performClick()
        // Pickup is prefilled from the account, which was registered with commune gombe and
        // business name Maison BUSINESS.
        compose.waitForText("Commune : Gombe")
        compose.onNodeWithText("Maison BUSINESS").assertIsDisplayed()
        compose.onNodeWithText("Adresse doit être complète *").performTextInput("12 avenue Kasa-Vubu")
        compose.onNodeWithText("Numéro de téléphone *").performTextInput("0811111111")
        compose.onNodeWithText("Type (document, vêtement, fourniture…)").performTextInput("document")

        // A quote asked for, then the address edited before it answers: that late quote is not shown.
        compose.mainClock.autoAdvance = false
        // With the clock held, the quote request goes out and the address is replaced before any
        // recomposition. The answer therefore belongs to an older address. The click is fired as a
        // semantics action, not a touch at the button's bounds.
        compose.onNodeWithText("Obtenir le devis").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("12 avenue Kasa-Vubu").performTextReplacement("14 avenue Kasa-Vubu")
        compose.mainClock.autoAdvance = true
        // The late quote must never appear, so waiting 3 s for the fee text has to time out.
        assertThrows(ComposeTimeoutException::class.java) {
            compose.waitForText("Frais de livraison : ", substring = true, timeoutMillis = 3_000)
        }

        // Asked again for the current address, the quote does show, with its fee and distance.
        compose.onNodeWithText("Obtenir le devis").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Frais de livraison : ", substring = true)
        compose.onNodeWithText("Distance : ", substring = true).assertExists()
        compose.onNodeWithText("Confirmer et payer").performSemanticsAction(SemanticsActions.OnClick)

        compose.waitForText("Livraison créée")
        // single() also proves that the confirm tap created exactly one shipment.
        val created = runBlocking { StandIn.api(user.session).b2bShipments().items }.single()
        assertEquals("document", created.parcelType)
        // The phone typed as 0811111111 is stored as +243811111111.
        assertEquals("+243811111111", created.deliveryContactPhone)
        compose.onNodeWithText("Votre livraison N° ${created.trackingNumber} a bien été créée", substring = true)
            .assertIsDisplayed()
        // Dismissing the dialog returns to the list, which now holds the new shipment.
        compose.onNodeWithText("OK").performClick()
        compose.waitForText("N° ${created.trackingNumber}")
        compose.onNodeWithText("Mes livraisons").assertIsDisplayed()
    }

    @Test
    fun trackShowsTimelineAndProofThenRatesAndDisputes() {
        openList()
        val s = shipment("Client suivi")
        // Filters to Créée so the new shipment's number is listed before it is opened.
        compose.onNodeWithText("Créée").performClick()
        compose.waitForText("N° ${s.trackingNumber}")
        compose.onNodeWithText("N° ${s.trackingNumber}").performClick()

        // Each timeline step shows as its label followed by how long ago it happened. A
        // just-created shipment reads Créée : à l'instant.
        compose.waitForText("Créée : à l'instant")
        compose.onNodeWithText("Suivi de livraison").assertIsDisplayed()
        compose.onNodeWithText("Statut : Créée").assertIsDisplayed()
        compose.onNodeWithText("À : Client suivi").assertIsDisplayed()

        // Delivers the shipment with a proof photo URL on the server. The screen shows the change
        // only after Suivre reloads it.
        StandIn.admin("shipments/${s.id}/advance", """{"status":"DELIVERED","proofPhotoUrl":"https://example.com/p.jpg"}""")
        compose.onNodeWithText("Suivre").performClick()
        compose.waitForText("Statut : Livrée")
        compose.onNodeWithText("Livrée : à l'instant").assertIsDisplayed()
        compose.onNodeWithText("Colis récupéré : à l'instant").assertIsDisplayed()
        compose.onNodeWithText("Preuve de livraison disponible ✔").assertIsDisplayed()

        // Index 2 is the third star. Afterwards two empty stars remain, which gives a rating of 3
        // out of 5.
        compose.onAllNodesWithText("★")[2].performSemanticsAction(SemanticsActions.OnClick)
        assertEquals(2, compose.onAllNodesWithText("☆").fetchSemanticsNodes().size)
        compose.onNodeWithText("Envoyer mon évaluation").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Merci pour votre évaluation.")

        // The dispute reason is optional and is filled in here before reporting.
        compose.onNodeWithText("Motif (optionnel)").performTextInput("Colis abîmé")
        compose.onNodeWithText("Signaler un problème").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Litige ouvert, le wewa a 4 h pour répondre.")
        // Returns to the list so the reason field is not focused when the activity closes.
        backToList()
    }

    @Test
    fun openingASecondShipmentShowsIt() {
        openList()
        // Two shipments let the test tell whether the tracking screen switched to the second one
        // or kept the first.
        val a = shipment("Client A")
        val b = shipment("Client B")
        compose.onNodeWithText("Créée").performClick()
        compose.waitForText("N° ${a.trackingNumber}")
        compose.onNodeWithText("N° ${a.trackingNumber}").performClick()
        compose.waitForText("De : Siège")
        compose.onNodeWithText("À : Client A").assertExists()
        // The activity recreated (a rotation): the tracking screen still shows the same shipment.
        compose.activityRule.scenario.recreate()
        // After recreation the same shipment is still shown, so the opened tracking number
        // survives it.
        compose.waitForText("À : Client A")
        compose.onNodeWithText("N° ${a.trackingNumber}").assertExists()

        // Going through Profil and back reaches B from the list again.
        compose.onNodeWithText("Profil").performClick()
        compose.waitForText("Compte B2B")
        compose.onNodeWithText("Livraisons").performClick()
        compose.waitForText("N° ${b.trackingNumber}")
        compose.onNodeWithText("N° ${b.trackingNumber}").performClick()
        compose.waitForText("De : Siège")
        compose.onNodeWithText("À : Client B").assertExists()
        // No node may still carry A's number once B is open.
        assertEquals(0, compose.onAllNodesWithText("N° ${a.trackingNumber}").fetchSemanticsNodes().size)
    }

    @Test
    fun profileShowsTheAccountAndLogsOut() {
        openList()
        compose.onNodeWithText("Profil").performClick()
        // The phone line must match the number SignedIn saved in the session.
        compose.waitForText("Mon entreprise")
        compose.onNodeWithText("Compte B2B").assertIsDisplayed()
        compose.onNodeWithText("Téléphone : ${user.session.phone}").assertIsDisplayed()
        compose.onNodeWithText("Statut : Organisation (livraison de colis)").assertIsDisplayed()

        // Logging out lands on the landing screen, recognised by Créer un compte.
        compose.onNodeWithText("Déconnexion").performClick()
        compose.waitForText("Créer un compte")
    }

    @Test
    fun missingDeliveryPhoneAndUnknownTrackingNumber() {
        openList()
        val s = shipment("Client connu")
        compose.onNodeWithText("Nouvelle livraison").performClick()
        compose.waitForText("Commune : Gombe")
        compose.onNodeWithText("Adresse doit être complète *").performTextInput("12 avenue Kasa-Vubu")
        // With only the address filled the quote button stays disabled. Typing the delivery phone
        // enables it.
        compose.onNodeWithText("Obtenir le devis").assertIsNotEnabled()
        compose.onNodeWithText("Numéro de téléphone *").performTextInput("0811111111")
        compose.onNodeWithText("Obtenir le devis").assertIsEnabled()

        compose.onNodeWithText("Livraisons").performClick()
        compose.waitForText("N° ${s.trackingNumber}")
        compose.onNodeWithText("N° ${s.trackingNumber}").performClick()
        compose.waitForText("De : Siège")
        // The tracking field is found as the editable node holding the current number. It is then
        // replaced with one the server does not know.
        compose.onNode(hasSetTextAction() and hasText(s.trackingNumber)).performTextReplacement("SKINCONNU")
        compose.onNodeWithText("Suivre").performClick()
        // The server's refusal of the unknown number is shown as this message.
        compose.waitForText("Numéro de suivi inconnu")
        backToList()
    }
}
