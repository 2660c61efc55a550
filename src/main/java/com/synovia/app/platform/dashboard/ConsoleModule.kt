package com.synovia.app.platform.dashboard

import androidx.compose.runtime.Composable
import com.synovia.app.platform.account.AccountType

/**
 * Plugin "module métier" : chaque console (Passager, Wewa, Commerçant, Business)
 * expose une instance de cette interface. L'écran d'accueil ne connaît QUE ceci.
 * Pour ajouter une nouvelle console : un module qui implémente ceci, et un
 * enregistrement dans le ConsoleRegistry.
 */
interface ConsoleModule {
    /**
     * Key under which the registry stores this module; it only shows up when this type's enabled
     * flag is true.
     */
    val type: AccountType

    /**
     * Rendered only when the user is on HOME, so a session is already open.
     */
    @Composable
    fun Content(context: ConsoleContext)
}
