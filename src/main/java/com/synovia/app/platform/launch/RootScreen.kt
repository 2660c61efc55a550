/*
 * Drives the app's screens from three remembered Compose states: whether the user is logged in,
 * which account type's console to show, and the current route. Start-up always passes through the
 * splash, which sends a logged-in session to HOME and any other to LANDING. Login and registration
 * both re-read the account type from the session before entering HOME. HOME hands its console a
 * ConsoleContext whose callbacks write back into these states, so logging out or switching console
 * recomposes this function with the new values.
 */
package com.synovia.app.platform.launch

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.synovia.app.di.AppContainer
import com.synovia.app.platform.account.AccountType
import com.synovia.app.platform.auth.LandingScreen
import com.synovia.app.platform.auth.LoginScreen
import com.synovia.app.platform.auth.RegisterScreen
import com.synovia.app.platform.auth.SplashScreen
import com.synovia.app.platform.dashboard.ConsoleContext
import com.synovia.app.platform.dashboard.ConsoleRegistry

/**
 * Branche la navigation sur la session, puis cède le rendu à la console
 * enregistrée dans [ConsoleRegistry] pour le type de compte actif une fois
 * connecté (console passager par défaut).
 */
@Composable
fun RootScreen(container: AppContainer) {
    val scope = rememberCoroutineScope()
    // Both values are read from the session only on first composition; after that they change only
    // through the callbacks below.
    var authed by remember { mutableStateOf(container.session.isLoggedIn()) }
    var activeConsole by remember { mutableStateOf(container.session.accountType) }
    var route by remember { mutableStateOf(AppRoute.SPLASH) }

    when (route) {
        AppRoute.SPLASH -> SplashScreen {
            route = if (authed) AppRoute.HOME else AppRoute.LANDING
        }

        AppRoute.LANDING -> LandingScreen(
            onRegister = { route = AppRoute.REGISTER },
            onLogin = { route = AppRoute.LOGIN },
        )

        AppRoute.LOGIN -> LoginScreen(
            container = container,
            scope = scope,
            onLoggedIn = {
                activeConsole = container.session.accountType
                authed = true
                route = AppRoute.HOME
            },
            onGoRegister = { route = AppRoute.REGISTER },
        )

        AppRoute.REGISTER -> RegisterScreen(
            container = container,
            scope = scope,
            onLoggedIn = {
                activeConsole = container.session.accountType
                authed = true
                route = AppRoute.HOME
            },
            onBack = { route = AppRoute.LANDING },
        )

        AppRoute.HOME -> {
            // Logout clears the session, disconnects the socket and resets the console to
            // PASSENGER before returning to LANDING.
            val context = ConsoleContext(
                container = container,
                onLogout = {
                    container.session.clear()
                    container.socket.disconnect()
                    authed = false
                    activeConsole = AccountType.PASSENGER
                    route = AppRoute.LANDING
                },
                switchConsole = {
                    activeConsole = container.session.accountType
                },
            )
            // A type that is disabled or unregistered, such as a disabled EPICERIE, gets null here
            // and falls back to the passenger console.
            val module = ConsoleRegistry.forType(activeConsole)
                ?: ConsoleRegistry.forType(AccountType.PASSENGER)
            if (module != null) {
                module.Content(context)
            } else {
                Text("Console non disponible pour ce compte")
            }
        }
    }
}
