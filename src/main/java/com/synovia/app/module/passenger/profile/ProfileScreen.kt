/*
 * Renders the passenger profile screen in Jetpack Compose, where the user views and edits an
 * emergency contact, can switch to the wewa console or can log out. The name and phone fields live
 * in remembered state that is filled once from passengerMe and then overwritten by each successful
 * save, so they show what the server returned. The busy, message and error states drive the save
 * button's enabled flag and the feedback lines under it. The top-level composable lambdas are
 * passed into the Material components as their label or content slots.
 */
package com.synovia.app.module.passenger.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.synovia.app.network.EmergencyContactRequest
import com.synovia.app.network.toUserMessage
import com.synovia.app.platform.account.AccountType
import com.synovia.app.platform.dashboard.ConsoleContext
import kotlinx.coroutines.launch

// Card content inviting the passenger to become a driver
internal val driverPromoCardContent: @Composable ColumnScope.() -> Unit = 
{
    Text(
        text = "Mettez votre moto en service et gagnez de l'argent en tant que conducteur Sika.",
        modifier = Modifier.padding(16.dp),
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * Button content for the console switch, with the arrow and accented letters written as Unicode
 * escapes like the other labels.
 */
internal val switchAccountButtonContent: @Composable RowScope.() -> Unit = 
{
    Text(text = "Changer de compte \u2192 Wewa")
}

internal val logoutButtonContent: @Composable RowScope.() -> Unit = 
{
    Text(text = "Se d\u00e9connecter")
}

/**
 * Label slots for the two emergency-contact text fields, and their texts include a sample value.
 */
internal val emergencyNameLabel: @Composable () -> Unit = 
{
    Text(text = "Nom (ex : Maman)")
}

internal val emergencyPhoneLabel: @Composable () -> Unit = 
{
    Text(text = "T\u00e9l\u00e9phone (ex : +243970000000)")
}

internal val saveEmergencyContactButtonContent: @Composable RowScope.() -> Unit = 
{
    Text(text = "Enregistrer mon contact d'urgence")
}

/**
 * Profil du passager : contact d'urgence (lu par passengerMe, enregistré par
 * updateEmergencyContact), invitation à devenir wewa, changement de console et déconnexion.
 */
@Composable
fun ProfileScreen(ctx: ConsoleContext) {
    val api = ctx.container.api
    // Remembered state survives recomposition but starts over each time the screen enters
    // composition, and the LaunchedEffect below then reloads it.
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // The Unit key makes this run once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        try {
            val me = api.passengerMe()
            // A missing name or phone becomes an empty string, so the text fields never receive
            // null.
            name.value = me.emergencyContactName ?: ""
            phone.value = me.emergencyContactPhone ?: ""
        } catch (e: Exception) { error.value = e.toUserMessage("Profil indisponible") }
    }

    // verticalScroll comes before padding, so the 16 dp inset scrolls with the content.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Profil", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
        // The session phone line is shown only when the session holds a phone number.
        ctx.container.session.phone?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }

        Text("Contact d'urgence", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(),
            label = emergencyNameLabel, singleLine = true)
        OutlinedTextField(phone.value, { phone.value = it }, Modifier.fillMaxWidth(),
            label = emergencyPhoneLabel, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
        // The click clears the old feedback and sets busy before the request starts, so stale text
        // disappears and the disabled button blocks a second submit while a save is in flight.
        Button(
            onClick = {
                busy.value = true; message.value = null; error.value = null
                scope.launch {
                    try {
                        // Both values are trimmed before sending, so " Maman " is sent as "Maman".
                        val me = api.updateEmergencyContact(EmergencyContactRequest(name.value.trim(), phone.value.trim()))
                        name.value = me.emergencyContactName ?: ""
                        phone.value = me.emergencyContactPhone ?: ""
                        message.value = "Contact d'urgence enregistré."
                    } catch (e: Exception) {
                        // Any exception is turned into user text by toUserMessage, with
                        // "Enregistrement impossible" as the fallback text.
                        error.value = e.toUserMessage("Enregistrement impossible")
                    } finally { busy.value = false }
                }
            },
            enabled = !busy.value,
            modifier = Modifier.fillMaxWidth(),
            content = saveEmergencyContactButtonContent,
        )
        // After a save, at most one of these lines shows, because the click clears both and each
        // outcome sets only one.
        message.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }

        Card(Modifier.fillMaxWidth(), content = driverPromoCardContent)
        // Passe sur la console wewa ; RootScreen relit le type de compte de la session.
        OutlinedButton(
            onClick = {
                ctx.container.session.accountType = AccountType.WEWA
                ctx.switchConsole()
            },
            modifier = Modifier.fillMaxWidth(),
            content = switchAccountButtonContent,
        )
        // Logout is handed to the console context's onLogout with nothing done locally first.
        TextButton(onClick = ctx.onLogout, modifier = Modifier.fillMaxWidth(), content = logoutButtonContent)
    }
}
