/*
 * Drives the passenger Markets tab through the UI while each test first builds a restaurant
 * through the API: a RESTAURANT account with one product and a store location. The SignedIn rule
 * supplies the passenger session, and sikaComposeRule hosts the screens. The helpers run in a
 * fixed order: restaurant returns the store id, openMarkets reaches the list, and openStore
 * scrolls to that id and waits until the store detail has loaded. One test follows an order from
 * cart to delivery, review and token reward. The other checks that a far delivery point and a
 * closed store are refused.
 */
package com.synovia.app.module.passenger

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.synovia.app.SignedIn
import com.synovia.app.StandIn
import com.synovia.app.network.AuthResponse
import com.synovia.app.network.OrderStatusRequest
import com.synovia.app.network.SikaApi
import com.synovia.app.network.StoreLocationRequest
import com.synovia.app.network.StorePatchRequest
import com.synovia.app.network.StoreProductCreate
import com.synovia.app.sikaComposeRule
import com.synovia.app.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Another actor (merchant, wewa): a fresh account and the API as that account. */
internal fun actor(accountType: String): Pair<AuthResponse, SikaApi> =
    StandIn.register(accountType).second.let { it to StandIn.apiAs(it) }

/**
 * The list name of the stores these tests create. Stores made by other tests carry the same text,
 * so openStore cannot pick a store by its name alone.
 */
private const val STORE = "Maison RESTAURANT"

@RunWith(RobolectricTestRunner::class)
class MarketsTest {
    /**
     * Order 0 makes this the outer JUnit rule, so the passenger is signed in before the compose
     * rule sets up its content.
     */
    @get:Rule(order = 0)
    val user = SignedIn("PASSENGER")

    @get:Rule(order = 1)
    val compose = sikaComposeRule()

    /** A restaurant near Gombe selling "Poulet" at 5 000 FC; returns its merchant's API. */
    private fun restaurant(): Pair<SikaApi, String> {
        // Only the merchant's API is kept; the AuthResponse in .first is dropped.
        val merchant = actor("RESTAURANT").second
        // runBlocking yields the last call's result, the store from setStoreLocation, whose id
        // openStore scrolls to.
        val store = runBlocking {
            merchant.createProduct(StoreProductCreate(name = "Poulet", basePriceFc = 5000))
            // This point is the Gombe location the doc comment names. Delivery distances such as
            // 7.1 km to Limete and the 10 km limit are measured from the store.
            merchant.setStoreLocation(StoreLocationRequest(-4.31, 15.31))
        }
        return merchant to store.id
    }

    /** Opens the Markets tab (after the splash). */
    private fun openMarkets() {
        compose.waitForText("Marchés")
        compose.onNodeWithText("Marchés").performClick()
    }

    /** Opens the store [storeId] of the list (the newest, so the last). */
    private fun openStore(storeId: String) {
        // Waiting for any store with that name makes sure the list has loaded before the scroll by
        // key.
        compose.waitForText(STORE)
        // The list items are keyed by store id, so this composes the new store even when many
        // older stores come before it.
        compose.onNode(hasScrollToKeyAction()).performScrollToKey(storeId)
        // After the scroll, the newest store is the last composed node with the shared name.
        compose.onAllNodesWithText(STORE).onLast().performClick()
        // Only the store detail shows this delivery-fee line, so it marks the detail as loaded.
        compose.waitForText("Frais de livraison dès 2 500 FC · jusqu'à 10 km")
    }

    @Test
    fun ordersFollowsAndReviewsForTokens() {
        val (merchant, storeId) = restaurant()
        openMarkets()
        // A fresh passenger starts at 0 tokens; the review later adds 10, which the end of the
        // test checks.
        compose.waitForText("🪙 0 jetons")
        compose.onNodeWithText("🛒 Épiceries").assertExists()
        openStore(storeId)
        compose.onNodeWithText("Restaurant").assertExists()
        // Two taps put two Poulet in the cart: 2 × 5 000 = 10,000 FC.
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("+").performClick()
        compose.waitForText("Panier : 10,000 FC")
        // The selector starts on Gombe. Choosing Limete adds 4,500 FC for 7.1 km, so the total
        // becomes 10,000 + 4,500 = 14,500 FC.
        compose.onNodeWithText("Gombe (centre)  ▾").performClick()
        compose.onNodeWithText("Livrer vers Limete (industriel)").performClick()
        compose.waitForText("Livraison : 4,500 FC (7.1 km) vers Limete (industriel)")
        compose.onNodeWithText("Confirmer la commande").performClick()

        compose.waitForText("Statut : PENDING")
        // The order code is read back from the API because the test cannot know it in advance.
        // single() also fails the test unless this passenger has exactly one order.
        val order = runBlocking { StandIn.api(user.session).myOrders().single() }
        compose.onNodeWithText("Commande ${order.code}").assertExists()
        compose.onNodeWithText("2 × Poulet — 10,000 FC").assertExists()
        compose.onNodeWithText("Total : 14,500 FC").assertExists()
        compose.onNodeWithContentDescription("Retour").performClick()
        // Back on the Markets tab, "Mes commandes" lists the order as "store · code" with its
        // status and total.
        compose.onNodeWithText("Mes commandes").performClick()
        compose.waitForText("$STORE · ${order.code}")
        compose.onNodeWithText("PENDING · 14,500 FC").assertExists()
        // Suivre reopens the same order screen that confirmation showed.
        compose.onNodeWithText("Suivre").performClick()
        compose.waitForText("Statut : PENDING")

        // The wewa that delivers the order is verified through the admin endpoint, using its user
        // id.
        val wewa = actor("WEWA")
        StandIn.admin("drivers/${wewa.first.userId}/verify")
        runBlocking {
            // The merchant moves the order through three statuses. Then the wewa accepts, picks up
            // and delivers it. All of this goes through the API, so nothing on screen changes
            // until Actualiser.
            listOf("ACCEPTED", "PREPARING", "READY").forEach { merchant.advanceOrder(order.id, OrderStatusRequest(it)) }
            wewa.second.acceptMarket(order.id)
            wewa.second.pickupMarket(order.id)
            wewa.second.deliverMarket(order.id)
        }
        // Actualiser makes the open order screen fetch the order again and show DELIVERED.
        compose.onNodeWithText("Actualiser").performClick()
        compose.waitForText("Statut : DELIVERED")
        // Index 3 is the fourth star, a 4-star rating, which the merchant's average then checks as
        // 4.0.
        compose.onAllNodesWithText("★")[3].performClick()
        val comment = compose.onNodeWithText("Commentaire (50 caractères minimum)")
        // "Très bon." has nine characters, under the 50 minimum, so the first send is refused with
        // a message.
        comment.performTextInput("Très bon.")
        compose.onNodeWithText("Envoyer l'avis").performClick()
        compose.waitForText("Commentaire : 50 caractères minimum.")
        // The replacement text passes the 50-character minimum, so the second send is accepted and
        // earns the 10 tokens.
        comment.performTextReplacement("Poulet bien chaud, livré vite et avec le sourire. Merci !")
        compose.onNodeWithText("Envoyer l'avis").performClick()
        compose.waitForText("Merci pour votre avis ! +10 jetons")
        // The average is read from the merchant's own store, which shows the rating reached the
        // server.
        assertEquals(4.0, runBlocking { merchant.merchantStore() }.rating.average)

        // Two backs lead from the order to the orders list and then to the Markets tab, where the
        // token counter now reads 10.
        compose.onNodeWithContentDescription("Retour").performClick()
        compose.waitForText("Mes commandes")
        compose.onNodeWithContentDescription("Retour").performClick()
        compose.waitForText("🪙 10 jetons")
    }

    @Test
    fun refusesFarDeliveryAndClosedStore() {
        val (merchant, storeId) = restaurant()
        openMarkets()
        openStore(storeId)
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("Gombe (centre)  ▾").performClick()
        // Masina lies beyond the 10 km limit from the store, so the choice is refused with a
        // message.
        compose.onNodeWithText("Livrer vers Masina (rive)").performClick()
        compose.waitForText("Livraison limitée à 10 km de la boutique.")
        // The selector shows the point picked last.
        compose.onNodeWithText("Masina (rive)  ▾").performClick()
        compose.onNodeWithText("Livrer vers Limete (industriel)").performClick()
        // Waiting for the confirm button makes sure the valid Limete choice is shown before the
        // store is closed by API.
        compose.waitForText("Confirmer la commande")

        // Closed after the detail loaded: the server refuses the order.
        runBlocking { merchant.patchStore(StorePatchRequest(isOpen = false)) }
        compose.onNodeWithText("Confirmer la commande").performClick()
        compose.waitForText("Boutique fermée")

        // Closed when the detail loads: no delivery choice, no order button.
        compose.onNodeWithContentDescription("Retour").performClick()
        // Going back reloads the list. The same scroll by key finds the store, which is now
        // labelled as closed.
        compose.waitForText(STORE)
        compose.onNode(hasScrollToKeyAction()).performScrollToKey(storeId)
        // The assert checks that the list row itself shows "Fermé" before the detail opens.
        compose.onAllNodesWithText(STORE).onLast().assert(hasText("Gombe · Fermé")).performClick()
        // The products still load for a closed store, so + can be tapped.
        compose.waitForText("+")
        compose.onNodeWithText("+").performClick()
        // Adding an item to a closed store shows this notice instead of the ordering controls.
        compose.waitForText("Ce commerce est fermé.")
        // The "▾" substring matches any delivery selector label. A count of 0 therefore shows that
        // neither a selector nor the confirm button exists.
        compose.onAllNodes(hasText("Confirmer la commande") or hasText("▾", substring = true)).assertCountEquals(0)
    }
}
