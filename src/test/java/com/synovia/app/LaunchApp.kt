package com.synovia.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Not a test: the README's start command runs it (`mvn -Dtest=LaunchApp test`). It starts the stand-in
 * server, launches MainActivity under Robolectric (the Android host here), prints the texts of the
 * first screen (the splash) and then of the landing screen.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @get:Rule(order = 0)
    val server = StandInRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        // The splash runs until 3 s have passed; with the clock held, its first frame stays on screen.
        compose.mainClock.autoAdvance = false
        println("== MainActivity, first screen (backend ${StandIn.baseUrl}): ${texts()}")
        compose.mainClock.autoAdvance = true
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Connexion").fetchSemanticsNodes().isNotEmpty() }
        println("== Then: ${texts()}")
    }

    private fun texts() = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
        .fetchSemanticsNodes().joinToString(" | ") { it.config[SemanticsProperties.Text].joinToString(" ") }
}
