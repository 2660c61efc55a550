package com.synovia.app.platform.account

/**
 * Type d'un compte utilisateur.
 */
enum class AccountType(val label: String, val enabled: Boolean) {
    PASSENGER("Passager", true),
    WEWA("Wewa", true),
    RESTAURANT("Restaurant", true),
    EPICERIE("Épicerie", true),
    BUSINESS("Entreprise", true),
    BOUTIQUE("Boutique", false),
    SUPERMARCHE("Supermarché", false),
    CHAMBRE_FROIDE("Chambre froide", false);

    companion object {
        /**
         * Type "principal" du compte :
         * BUSINESS > STORE > WEWA > PASSENGER.
         *
         * Si [hasStoreProfile] = true, l'enfant retourné est soit EPICERIE
         * (si [storeType] = "EPICERIE"), soit RESTAURANT (défaut).
         */
        fun fromAuth(
            role: String,
            hasDriverProfile: Boolean = false,
            hasStoreProfile: Boolean = false,
            storeType: String? = null,
        ): AccountType = when {
            // Checked first, so a BUSINESS role wins over store and driver profiles. Role matching
            // ignores case.
            role.equals("BUSINESS", true) -> BUSINESS
            hasStoreProfile -> when {
                // A null storeType yields RESTAURANT, because nullable equals returns false
                // against a non-null string.
                storeType.equals("EPICERIE", true) -> EPICERIE
                else -> RESTAURANT
            }
            role.equals("DRIVER", true) || hasDriverProfile -> WEWA
            else -> PASSENGER
        }
    }
}
