package com.synovia.app.module.passenger.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Card content inviting the passenger to become a driver
internal val driverPromoCardContent: @Composable ColumnScope.() -> Unit = 
{
    Text(
        text = "Mettez votre moto en service et gagnez de l'argent en tant que conducteur Sika.",
        modifier = Modifier.padding(16.dp),
        style = MaterialTheme.typography.bodyMedium
    )
}

internal val switchAccountButtonContent: @Composable RowScope.() -> Unit = 
{
    Text(text = "Changer de compte \u2192 Wewa")
}

internal val logoutButtonContent: @Composable RowScope.() -> Unit = 
{
    Text(text = "Se d\u00e9connecter")
}

internal val emergencyNameLabel: @Composable () -> Unit = 
{
    Text(text = "Nom (ex : Maman)")
}

/**
 * Takes no receiver, so it fits a text field's label slot; the example number is written with a
 * leading plus and country code.
 */
internal val emergencyPhoneLabel: @Composable () -> Unit = 
{
    Text(text = "T\u00e9l\u00e9phone (ex : +243970000000)")
}

internal val saveEmergencyContactButtonContent: @Composable RowScope.() -> Unit = 
{
    Text(text = "Enregistrer mon contact d'urgence")
}
