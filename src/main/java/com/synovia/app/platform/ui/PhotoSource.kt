package com.synovia.app.platform.ui

/**
 * Source selection for the "add photo" affordance.
 */
enum class PhotoSource { GALLERY, CAMERA }
