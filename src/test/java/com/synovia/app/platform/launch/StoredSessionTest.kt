/*
 * Checks a launch with a session already stored: the SignedIn rule, ordered before the compose
 * rule, signs a PASSENGER in before the activity starts, so the app opens on its console. The
 * second test switches to the Wewa account from the profile, logs out, and then expects
 * user.session to report no login.
 */
package com.synovia.app.platform.launch

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.synovia.app.SignedIn
import com.synovia.app.sikaComposeRule
import com.synovia.app.waitForText
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoredSessionTest {
    @get:Rule(order = 0)
    val user = SignedIn("PASSENGER")

    @get:Rule(order = 1)
    val compose = sikaComposeRule()

    @Test
    fun launchWithASessionGoesStraightToTheConsole() {
        compose.waitForText("Accueil")
        compose.onNodeWithText("Créer un compte").assertDoesNotExist()
    }

    @Test
    fun switchesToWewaThenLogsOut() {
        compose.waitForText("Profil")
        compose.onNodeWithText("Profil").performClick()
        compose.waitForText("Changer de compte → Wewa")
        // Invokes the node's click action directly instead of sending a touch.
        compose.onNodeWithText("Changer de compte → Wewa").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Demandes")
        compose.onNodeWithText("Profil").performClick()
        compose.waitForText("Se déconnecter")
        compose.onNodeWithText("Se déconnecter").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Créer un compte")
        assertFalse(user.session.isLoggedIn())
    }
}
