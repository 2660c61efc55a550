/*
 * Checks that MainActivity first shows the splash tagline and then the landing screen with
 * Connexion. StandInRule at order 0 starts the backend before the compose rule launches the
 * activity.
 */
package com.synovia.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule(order = 0)
    val server = StandInRule()

    @get:Rule(order = 1)
    val compose = sikaComposeRule()

    @Test
    fun startsOnTheSplashThenTheLanding() {
        compose.onNodeWithText("Sécurité, confiance et fiabilité").assertIsDisplayed()
        compose.waitForText("Créer un compte")
        compose.onNodeWithText("Connexion").assertIsDisplayed()
    }
}
