package com.synovia.app.platform.dashboard

import com.synovia.app.di.AppContainer

/**
 * Ce qu'un module reçoit pour rendre sa console et agir sur la session.
 * [switchConsole] relit simplement le type maintenant actif dans la session
 * pour que l'UI affiche la bonne console.
 */
data class ConsoleContext(
    val container: AppContainer,
    val onLogout: () -> Unit,
    val switchConsole: () -> Unit,
)
