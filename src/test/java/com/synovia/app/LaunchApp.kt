package com.synovia.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Not a test: the README's start command runs it (`mvn -Dtest=LaunchApp test`). It starts the stand-in
 * server, launches MainActivity under Robolectric (the Android host here) and prints what the first
 * screens show.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @get:Rule(order = 0)
    val server = StandInRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        println("== MainActivity, first screen (splash), backend ${StandIn.baseUrl}\n" + compose.onRoot().printToString())
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Connexion").fetchSemanticsNodes().isNotEmpty() }
        println("== Then the landing screen\n" + compose.onRoot().printToString())
    }
}
