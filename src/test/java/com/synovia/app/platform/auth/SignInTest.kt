/*
 * Exercises the login screen with accounts made beforehand by StandIn.register: sign-in, password
 * reset by e-mail code, and the errors for a wrong password or code. The server rule is ordered
 * before the compose rule. emailCode, also used by RegisterTest, asks the server's admin/codes
 * endpoint about an address and returns the first six-digit run in the reply body. A reply without
 * a body or without such a run throws a NullPointerException.
 */
package com.synovia.app.platform.auth

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.synovia.app.StandIn
import com.synovia.app.StandInRule
import com.synovia.app.network.LoginRequest
import com.synovia.app.platform.session.SessionManager
import com.synovia.app.sikaComposeRule
import com.synovia.app.waitForText
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The last e-mail code the stand-in sent to [email]. */
internal fun emailCode(email: String): String =
    OkHttpClient().newCall(Request.Builder().url(StandIn.baseUrl + "admin/codes?email=" + email).build())
        .execute().use { Regex("\\d{6}").find(it.body!!.string())!!.value }

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule(order = 0)
    val server = StandInRule()

    @get:Rule(order = 1)
    val compose = sikaComposeRule()

    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    /**
     * Waits for the start screen, then opens the login form; "Mot de passe oublié ?" marks that
     * form as shown.
     */
    private fun openLogin() {
        compose.waitForText("Créer un compte")
        compose.onNodeWithText("Connexion").performClick()
        compose.waitForText("Mot de passe oublié ?")
    }

    /**
     * Needs the login form open, and returns once the code field shows that a code was sent.
     */
    private fun askResetCode(email: String) {
        compose.onNodeWithText("Mot de passe oublié ?").performClick()
        type("Votre adresse email", email)
        compose.onNodeWithText("Recevoir le code").performClick()
        compose.waitForText("Code à 6 chiffres")
    }

    @Test
    fun logsInWithPhoneAndPassword() {
        // Only the phone is used, and the test relies on the account's password being the
        // secret123 typed below.
        val (phone, _) = StandIn.register("PASSENGER")
        openLogin()
        type("Téléphone (ex : +243…)", phone)
        type("Mot de passe", "secret123")
        compose.onNodeWithText("Se connecter").performClick()
        compose.waitForText("Accueil")
    }

    @Test
    fun resetsThePasswordByEmailCode() {
        val (phone, _) = StandIn.register("PASSENGER")
        // Has to match the address the registered account was given, or no reset code reaches it.
        val email = "${phone.drop(1)}@example.com"
        openLogin()
        askResetCode(email)
        type("Code à 6 chiffres", emailCode(email))
        type("Nouveau mot de passe", "nouveau123")
        compose.onNodeWithText("Se connecter").performClick()
        compose.waitForText("Accueil")
        // Logs in with the new password straight through the API, outside the screen.
        runBlocking { StandIn.api().login(LoginRequest(phone, "nouveau123")) }
        // The phone was never typed: none is stored, and the profiles show it as unknown.
        assertNull(SessionManager(ApplicationProvider.getApplicationContext()).phone)
    }

    @Test
    fun wrongPasswordOrResetCodeShowsTheError() {
        val (phone, _) = StandIn.register("PASSENGER")
        openLogin()
        type("Téléphone (ex : +243…)", phone)
        type("Mot de passe", "mauvais99")
        compose.onNodeWithText("Se connecter").performClick()
        compose.waitForText("Numéro ou mot de passe incorrect.")

        val email = "${phone.drop(1)}@example.com"
        askResetCode(email)
        val code = emailCode(email)
        // Same first-digit shift as in RegisterTest, so the code is wrong while the new password
        // is valid.
        type("Code à 6 chiffres", "${(code[0].digitToInt() + 1) % 10}${code.drop(1)}")
        type("Nouveau mot de passe", "nouveau123")
        compose.onNodeWithText("Se connecter").performClick()
        compose.waitForText("Code invalide ou expiré")
    }
}
