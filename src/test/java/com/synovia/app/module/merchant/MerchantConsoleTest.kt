/*
 * Tests the merchant console with a RESTAURANT account, and the shared store profile with an
 * EPICERIE one. SignedIn signs each account in before MainActivity starts. Set-up goes through
 * StandIn's API and admin routes: products, a store location, a passenger's order and a verified
 * WEWA driver. The tests then act in the UI and read results back through the API. Private helpers
 * wait on toasts, fire clicks as semantics actions and fill Monday's hours. Gallery and camera
 * results are fed back by hand through Robolectric's shadows.
 */
package com.synovia.app.module.merchant

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import com.synovia.app.SignedIn
import com.synovia.app.StandIn
import com.synovia.app.network.OrderItemRequest
import com.synovia.app.network.PlaceOrderRequest
import com.synovia.app.network.StoreHour
import com.synovia.app.network.StoreLocationRequest
import com.synovia.app.network.StoreProductCreate
import com.synovia.app.sikaComposeRule
import com.synovia.app.waitForText
import java.io.ByteArrayInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Toasts are not Compose nodes, so this polls Robolectric's latest toast text. It idles the main
 * looper on every round so that toasts posted from coroutines appear.
 */
private fun ComposeTestRule.waitForToast(text: String) = waitUntil(15_000) {
    shadowOf(Looper.getMainLooper()).idle()
    ShadowToast.getTextOfLatestToast() == text
}

/**
 * A tap on a button that may lie outside the visible area (performScrollTo spins forever here when a
 * scroll is needed: the scroll it asks for never lands while it polls).
 */
private fun ComposeTestRule.tap(text: String) =
    onAllNodesWithText(text)[0].performSemanticsAction(SemanticsActions.OnClick)

/** Fills the hours of Monday (switched on) and saves them. */
private fun ComposeTestRule.saveMonday(open: String, close: String) {
    // Index 0 is taken as Monday's field. The helper is only called after Lundi is switched on.
    onAllNodesWithText("Ouvre")[0].performTextReplacement(open)
    onAllNodesWithText("Ferme")[0].performTextReplacement(close)
    tap("Enregistrer les horaires")
}

/** Its dialogs (new product, promo) never go idle in the default w360dp-h800dp window. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h470dp")
class MerchantConsoleTest {
    /**
     * Order 0 registers the RESTAURANT account, whose business name Maison RESTAURANT is the first
     * text each test waits for.
     */
    @get:Rule(order = 0)
    val user = SignedIn("RESTAURANT")

    @get:Rule(order = 1)
    val compose = sikaComposeRule()

    @Test
    fun catalogueAddsAProductWithPhotoTogglesPromotesAndDeletesIt() {
        compose.waitForText("Maison RESTAURANT")
        compose.waitForText("Aucun produit pour l'instant.")
        compose.onNodeWithText("+ Ajouter").performClick()
        compose.onNodeWithText("Nom (ex : Poulet Moambe)").performTextReplacement("Poulet Moambe")
        compose.onNodeWithText("Composition (ingrédients)").performTextReplacement("poulet, moambe")
        compose.onNodeWithText("Prix (FC)").performTextReplacement("5000")
        // The gallery choice starts an activity for result, and nothing comes back until the test
        // answers it.
        compose.onNodeWithText("Ajouter une photo").performClick()
        compose.onNodeWithText("Choose from Gallery").performClick()
        compose.waitForIdle()
        val uri = Uri.parse("content://test/plat.jpg")
        // Three bytes at the content URI are what the app reads as the picked photo.
        shadowOf(compose.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        val activity = shadowOf(compose.activity)
        // Answers the pending request with RESULT_OK and the URI as data, as a picker would.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForText("Changer la photo")
        compose.onNodeWithText("Enregistrer").performClick()
        compose.waitForText("5000 FC")
        // A photo URL on the saved product shows that the picked bytes were uploaded with it.
        assertNotNull(runBlocking { StandIn.api(user.session).merchantProducts() }.single().photoUrl)

        // Désactiver and Réactiver swap on the same card, and Inactif marks the product while it
        // is off.
        compose.tap("Désactiver")
        compose.waitForText("Inactif")
        compose.tap("Réactiver")
        compose.waitForText("Désactiver")

        compose.tap("Promo")
        // 4000 FC against a base of 5000 FC for 2 hours. The card then shows the promo price with
        // the base price in brackets.
        compose.onNodeWithText("Nouveau prix en promo (FC)").performTextReplacement("4000")
        compose.onNodeWithText("Durée (heures)").performTextReplacement("2")
        compose.onNodeWithText("Lancer la promo").performClick()
        compose.waitForText("4000 FC · promo (au lieu de 5000 FC)")

        compose.tap("Supprimer")
        compose.onNode(hasText("Supprimer le produit ?")).assertExists()
        // Once the dialog opens, two nodes read Supprimer. The one inside the dialog confirms the
        // deletion.
        compose.onNode(hasText("Supprimer") and hasAnyAncestor(isDialog())).performClick()
        compose.waitForToast("Produit supprimé")
        compose.waitForText("Aucun produit pour l'instant.")
    }

    @Test
    fun ordersAdvanceToReadyAndReachTheWewasMarket() {
        // Placing the store and a 2000 FC product before the screen loads lets an order be placed
        // against this store.
        val api = StandIn.api(user.session)
        val product = runBlocking {
            api.setStoreLocation(StoreLocationRequest(-4.3055, 15.3128))
            api.createProduct(StoreProductCreate(name = "Pondu", basePriceFc = 2000))
        }
        val storeId = runBlocking { api.merchantStore() }.id
        // apiAs gives the passenger its own prefs file and token, apart from the merchant's stored
        // session. The passenger orders 2 of the product.
        val passenger = StandIn.apiAs(StandIn.register("PASSENGER").second)
        val order = runBlocking {
            passenger.placeOrder(PlaceOrderRequest(storeId, listOf(OrderItemRequest(product.id, 2)), -4.31, 15.31))
        }
        val wewa = StandIn.apiAs(StandIn.register("WEWA").second)
        // The WEWA driver is verified through the admin route. Its market list is read at the end.
        StandIn.admin("drivers/${runBlocking { wewa.driverMe() }.id}/verify")

        compose.waitForText("Maison RESTAURANT")
        compose.onNodeWithText("Commandes").performClick()
        // The header pairs the order code with the raw status: PENDING here, READY at the end.
        compose.waitForText("${order.code} · PENDING")
        compose.onNodeWithText("Client : ", substring = true).assertExists()
        compose.onNodeWithText("2 × Pondu").assertExists()
        compose.onNodeWithText("Total : ${order.totalFc} FC").assertExists()
        // Each tap moves the order one step, and the next button appears only after the previous
        // step lands.
        compose.onNodeWithText("Accepter").performClick()
        compose.waitForText("En préparation")
        compose.onNodeWithText("En préparation").performClick()
        compose.waitForText("Prête à livrer")
        compose.onNodeWithText("Prête à livrer").performClick()
        compose.waitForText("${order.code} · READY")
        // Once READY, no Prête à livrer button remains, and the WEWA market must list the order.
        assertTrue(compose.onAllNodesWithText("Prête à livrer").fetchSemanticsNodes().isEmpty())
        assertTrue(runBlocking { wewa.marketOrders() }.any { it.id == order.id })
    }

    @Test
    fun mistakesAreRefusedWithTheirMessages() {
        // A product at 3000 FC gives the promo check a base price.
        runBlocking { StandIn.api(user.session).createProduct(StoreProductCreate(name = "Fumbwa", basePriceFc = 3000)) }
        compose.waitForText("Maison RESTAURANT")
        compose.onNodeWithText("Profil").performClick()
        compose.waitForText("Mon commerce")

        // Address under 3 characters: nothing is sent.
        compose.onNodeWithText("Adresse").performTextReplacement("ab")
        // Two characters are refused with a toast. The address registered for the account stays on
        // screen.
        compose.tap("Enregistrer l'adresse")
        compose.waitForToast("Saisissez une adresse d'au moins 3 caractères")
        compose.onNodeWithText("10 avenue du Commerce").assertExists()

        // Closing before opening: refused before any call.
        compose.tap("Lundi")
        // Closing at 09:00 after opening at 18:00 is refused. The server's hours for the store
        // stay empty.
        compose.saveMonday("18:00", "09:00")
        compose.waitForToast("Horaires invalides pour Lundi")
        assertTrue(runBlocking { StandIn.api(user.session).merchantStore() }.hours.isEmpty())

        // Promo price not under the base price: the server's message.
        compose.onNodeWithText("Catalogue").performClick()
        compose.waitForText("3000 FC")
        compose.tap("Promo")
        // 3000 equals the base price rather than being under it. The server's refusal comes back
        // as a toast, and the product stays off promo.
        compose.onNodeWithText("Nouveau prix en promo (FC)").performTextReplacement("3000")
        compose.onNodeWithText("Durée (heures)").performTextReplacement("2")
        compose.onNodeWithText("Lancer la promo").performClick()
        compose.waitForToast("Prix promo invalide (inférieur au prix de base)")
        assertFalse(runBlocking { StandIn.api(user.session).merchantProducts() }.single().onPromo)
    }
}

/** The épicerie shares the console; its store profile is the job tried under that account. */
@RunWith(RobolectricTestRunner::class)
class GroceryStoreProfileTest {
    /**
     * An EPICERIE account reaches the same console. Maison EPICERIE is its first awaited text.
     */
    @get:Rule(order = 0)
    val user = SignedIn("EPICERIE")

    @get:Rule(order = 1)
    val compose = sikaComposeRule()

    @Test
    fun profileSavesAddressOpenStateHoursAndLocation() {
        compose.waitForText("Maison EPICERIE")
        compose.onNodeWithText("Profil").performClick()
        compose.waitForText("Épicerie")
        // A new store has no reviews yet.
        compose.onNodeWithText("Pas encore d'avis").assertExists()

        val address = "12 avenue de l'école, Ngaliema"
        compose.onNodeWithText("Adresse").performTextReplacement(address)
        compose.tap("Enregistrer l'adresse")
        // Waits until two nodes carry the saved address, one of them being the edited field.
        compose.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodesWithText(address).fetchSemanticsNodes().size == 2
        }

        // Tapping Ouvert closes the store by hand, which the screen notes takes priority over the
        // hours.
        compose.tap("Ouvert")
        compose.waitForText("Fermé manuellement — priorité sur vos horaires.")
        compose.onNodeWithText("Fermé").assertExists()

        compose.tap("Lundi")
        // 09:00 to 22:00 is stored as minutes from midnight, 540 and 1320, as checked below.
        compose.saveMonday("09:00", "22:00")
        compose.waitForToast("Horaires enregistrés")

        // Typing Ngaba offers a place suggestion. Tapping it stores that place's coordinates,
        // shown to four decimals.
        compose.onNodeWithText("Adresse du commerce").performTextReplacement("Ngaba")
        compose.waitForText("Rond-point Ngaba · Ngaba")
        compose.tap("Rond-point Ngaba · Ngaba")
        compose.waitForToast("Position enregistrée")
        compose.waitForText("Positionnée : -4.3900, 15.3170")

        val store = runBlocking { StandIn.api(user.session).merchantStore() }
        // The manual close leaves isOpen false, and Monday is the only day with stored hours.
        assertFalse(store.isOpen)
        assertEquals(listOf(StoreHour("MONDAY", 9 * 60, 22 * 60)), store.hours)

        // A profile photo taken with the camera while the activity is recreated (a rotation): it still lands.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        // The camera permission was granted just before, so Take with Camera starts a capture.
        compose.tap("Ajouter la photo de profil")
        compose.onNodeWithText("Take with Camera").performClick()
        compose.waitForIdle()
        val capture = shadowOf(compose.activity).nextStartedActivityForResult
        // This is the URI the app asked the camera to write to. The test later puts the photo
        // bytes there itself.
        val photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // Recreated between the capture's start and its result, as on a rotation.
        compose.activityRule.scenario.recreate()
        compose.waitForText("Ajouter la photo de profil")
        shadowOf(compose.activity.contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        // The result is dispatched by the original request code to the new activity's registry.
        // The app must still find the photo at the URI chosen before recreation.
        compose.activity.activityResultRegistry.dispatchResult(capture.requestCode, Activity.RESULT_OK, Intent())
        // The button turning to Modifier shows that the photo landed.
        compose.waitForText("Modifier la photo de profil")
    }
}
