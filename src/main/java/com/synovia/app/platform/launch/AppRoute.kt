package com.synovia.app.platform.launch

/**
 * Graphe de navigation simple piloté par état plutôt que par un contrôleur de
 * navigation.
 */
enum class AppRoute { SPLASH, LANDING, LOGIN, REGISTER, HOME }
