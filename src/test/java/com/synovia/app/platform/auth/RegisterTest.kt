/*
 * Drives the registration form end to end under Robolectric and Compose. Each test opens the form
 * and picks an account type, then fills identity or business fields, contact details, the e-mail
 * code, Wewa photos and the password, and waits for the screen the new account lands on. The
 * helpers must run in that order, because each one waits for what the next one taps. The e-mail
 * code is read back from the StandInRule server through emailCode, and email is built from the
 * phone StandIn.newPhone() gives each test instance.
 */
package com.synovia.app.platform.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.synovia.app.StandIn
import com.synovia.app.StandInRule
import com.synovia.app.sikaComposeRule
import com.synovia.app.waitForText
import java.io.ByteArrayInputStream
import java.util.TimeZone
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Tall enough for the whole form: under sikaComposeRule() a scroll never lands, so performScrollTo() would loop. */
@Config(qualifiers = "w360dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    /**
     * Order 0 makes this the outer rule, so it is up before the compose rule starts the activity.
     */
    @get:Rule(order = 0)
    val server = StandInRule()

    @get:Rule(order = 1)
    val compose = sikaComposeRule()

    private val phone = StandIn.newPhone()
    private val email = "${phone.drop(1)}@example.com"

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    private fun type(label: String, text: String) = field(label).performTextInput(text)
    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    /** Opens the form; [menu] are the account-type menu entries to tap (Client is chosen already). */
    private fun openForm(vararg menu: String) {
        compose.waitForText("Créer un compte")
        compose.onNodeWithText("Créer un compte").performClick()
        compose.waitForText("Client")
        // Client is the default, so its menu is opened only when another type is wanted:
        // openForm("Autres types…", "Restaurant") taps Client, then Autres types…, then
        // Restaurant.
        if (menu.isNotEmpty()) compose.onNodeWithText("Client").performClick()
        menu.forEach { compose.onNodeWithText(it).performClick() }
    }

    private fun person() {
        type("Prénom", "Grâce")
        type("Nom", "Mbuyi")
        type("Date de naissance", "1994-03-14")
        tap("Femme")
    }

    /** Phone, commune and the e-mail up to the code step. */
    private fun contact() {
        type("Téléphone", phone)
        tap("Commune")
        tap("Gombe")
        type("Email (obligatoire)", email)
        tap("Recevoir le code de vérification")
        // Vérifier only appears once the code has been sent, so waiting here keeps verifyEmail
        // from typing too early.
        compose.waitForText("Vérifier")
    }

    private fun verifyEmail() {
        // The code is read from the server for this address, so contact() must have asked for it
        // first.
        type("Code à 6 chiffres", emailCode(email))
        tap("Vérifier")
        compose.waitForText("Email vérifié ✓")
    }

    private fun createAccount(password: String = "secret123") {
        type("Mot de passe", password)
        type("Confirmer le mot de passe", password)
        // No wait here: each caller waits for its own landing screen or error text.
        tap("Créer le compte")
    }

    /** Taps the photo row [label] and answers the gallery with a picture. */
    private fun pickPhoto(label: String) {
        tap(label)
        val activity = compose.activity
        val uri = Uri.parse("content://photos/" + label.length)
        // Serves 64 bytes, all 1, as the picture's content when the app opens the uri.
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(ByteArray(64) { 1 }) }
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun registersAClientAndLandsInItsConsole() {
        openForm()
        person()
        contact()
        verifyEmail()
        createAccount()
        compose.waitForText("Accueil")
    }

    @Test
    fun registersAWewaWithDocumentsAndPlate() {
        openForm("Wewa (moto-taxi)")
        person()
        contact()
        verifyEmail()
        pickPhoto("Photo de vous")
        pickPhoto("Permis de conduire")
        pickPhoto("Carte rose (motocyclette)")
        type("Plaque d'immatriculation", "7623-AH")
        type("Marque de la moto", "TVS")
        createAccount()
        compose.waitForText("Demandes")
    }

    @Test
    fun registersARestaurantWithNameAndAddress() {
        // A restaurant skips person(): the business name and address come before the contact step.
        openForm("Autres types…", "Restaurant")
        type("Nom du commerce", "Chez Maman Grâce")
        type("Adresse complète (avenue, n°, repère…)", "12 avenue du Marché, Gombe")
        contact()
        verifyEmail()
        createAccount()
        compose.waitForText("Catalogue")
    }

    @Test
    fun aDayPickedInTheCalendarIsTheDayKeptWestOfUtc() {
        val zone = TimeZone.getDefault()
        // The old zone is kept in zone and put back in finally, so later tests in the same JVM are
        // not shifted.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            openForm()
            compose.onNodeWithContentDescription("Choisir la date").performClick()
            // The spaces and comma pick the clickable cell for day 15 rather than any node that
            // merely contains the digits 15.
            compose.onNode(hasText(" 15, ", substring = true) and hasClickAction()).performClick()
            tap("OK")
            // New York is behind UTC, so UTC midnight of the 15th is still the 14th there; the
            // field must still end in -15, in the year-month-day form typed as 1994-03-14.
            compose.onNode(hasSetTextAction() and hasText("-15", substring = true)).assertExists()
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun wrongCodeAndShortPasswordAreRefused() {
        openForm()
        person()
        contact()
        val code = emailCode(email)
        // Adds one to the first digit and wraps 9 to 0, so the code is always wrong: 482913
        // becomes 582913.
        type("Code à 6 chiffres", "${(code[0].digitToInt() + 1) % 10}${code.drop(1)}")
        tap("Vérifier")
        compose.waitForText("Code invalide ou expiré")
        field("Code à 6 chiffres").performTextReplacement(code)
        tap("Vérifier")
        compose.waitForText("Email vérifié ✓")
        // "court1" has 6 characters, under the 8 the error names.
        createAccount("court1")
        compose.waitForText("Mot de passe : 8 caractères minimum")
    }
}
