/*
 * Shows the wewa's profile card with an online switch, and hands position publishing to the
 * ViewModel once the profile is known. The me, online and loading values come from
 * DriverHomeViewModel flows, while the permission error is local state. On first composition
 * container.socket.connect() and then joinCity(citySlug) are called. Turning the switch on first
 * checks location permission; if it is missing, the app asks for it and goes online only when the
 * user grants it.
 */
package com.synovia.app.module.wewa.home

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.synovia.app.core.location.LocationHelper
import com.synovia.app.di.AppContainer

/**
 * Wewa home: the driver and the online switch. While online the position is published every
 * 10 s, by REST and on the city room of the socket.
 */
@Composable
fun DriverHomeScreen(container: AppContainer) {
    val vm: DriverHomeViewModel = viewModel(factory = viewModelFactory { initializer { DriverHomeViewModel(container) } })
    val me by vm.me.collectAsState()
    val online by vm.online.collectAsState()
    val loading by vm.loading.collectAsState()
    // The application context, so the ViewModel's loop does not hold the activity.
    val context = LocalContext.current.applicationContext
    var permError by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        // connect() is called before joinCity, so the join follows the connection request. The
        // effect runs again only if this screen leaves and re-enters composition.
        container.socket.connect()
        container.socket.joinCity(container.citySlug)
    }
    // Keyed on the id: nothing happens while it is null, and the block runs again each time the id
    // changes.
    LaunchedEffect(me?.id) { me?.id?.let { vm.startPositionPublishing(it, context) } }

    // Registered during composition, as rememberLauncherForActivityResult requires; a denial only
    // sets the message shown under the card.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) vm.setOnline(true, context) else permError = "Accès à la localisation requis pour passer en ligne."
    }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Accueil wewa", style = MaterialTheme.typography.headlineSmall)
        val d = me
        when {
            // loading is checked before the profile, so the no-profile text appears only after
            // loading has ended with me still null.
            loading -> CircularProgressIndicator()
            d == null -> Text("Aucun profil wewa : inscrivez-vous depuis l'onglet Profil.")
            else -> Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(d.user?.name ?: "Wewa", style = MaterialTheme.typography.titleMedium)
                    d.motoPlate?.let { Text("Moto : $it") }
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(if (online) "En ligne" else "Hors ligne")
                        // checked follows vm.online, so the switch moves only when the ViewModel
                        // updates that flow. While permission is being requested the switch stays
                        // off, until a grant leads to setOnline(true).
                        Switch(checked = online, onCheckedChange = { on ->
                            permError = null
                            if (on && !LocationHelper.hasLocationPermission(context)) {
                                permLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                            } else {
                                vm.setOnline(on, context)
                            }
                        })
                    }
                }
            }
        }
        permError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}
