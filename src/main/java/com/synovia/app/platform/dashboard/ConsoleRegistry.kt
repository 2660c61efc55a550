package com.synovia.app.platform.dashboard

import com.synovia.app.module.business.BusinessConsoleModule
import com.synovia.app.module.merchant.MerchantConsoleModule
import com.synovia.app.module.passenger.PassengerConsoleModule
import com.synovia.app.module.wewa.WewaConsoleModule
import com.synovia.app.platform.account.AccountType

/**
 * Le seul endroit à toucher pour brancher / débrancher une console.
 * Enregistrer un nouveau module ici ajoute juste cette console — la source de
 * vérité est [AccountType.enabled] : un type désactivé n'expose jamais sa
 * console, même si le module existe encore dans la liste.
 */
object ConsoleRegistry {

    private val registered: List<ConsoleModule> = listOf(
        PassengerConsoleModule,
        WewaConsoleModule,
        MerchantConsoleModule,
        BusinessConsoleModule,
    )

    /** Module actif par type de compte, déjà filtré par [AccountType.enabled]. */
    val modules: Map<AccountType, ConsoleModule> = buildMap {
        // A disabled type is skipped here, so a module left in the list stays unreachable. If two
        // modules shared a type, the later one would overwrite the earlier.
        registered.forEach { module ->
            if (module.type.enabled) put(module.type, module)
        }
        // Cas spécial : l'épicerie partage la console commerçant.
        if (AccountType.EPICERIE.enabled) put(AccountType.EPICERIE, MerchantConsoleModule)
    }

    /**
     * Returns null for a disabled type or one with no registered module; callers must have a
     * fallback.
     */
    fun forType(type: AccountType): ConsoleModule? = modules[type]
}
