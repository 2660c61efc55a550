/*
 * Two requests run in sequence and fill remembered state: rides first, then the driver profile.
 * Both sit inside one try, so a failure in either stops the sequence and only the error is shown.
 * The profile also serves as the ready flag: the figures appear once it is set, and they are
 * recomputed from rides and its commissionRate on every recomposition.
 */
package com.synovia.app.module.wewa.earnings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.synovia.app.network.DriverMe
import com.synovia.app.network.DriverRide
import com.synovia.app.network.SikaApi
import kotlin.math.roundToInt

/**
 * What the wewa has earned: the wallet balance, and the fares of completed rides less the
 * commission. Loaded once each time the tab is shown.
 */
@Composable
fun EarningsScreen(api: SikaApi) {
    var me by remember { mutableStateOf<DriverMe?>(null) }
    var rides by remember { mutableStateOf<List<DriverRide>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        try {
            rides = api.driverRides()
            // Runs only if driverRides succeeded; a failure here leaves rides filled but me null,
            // and the error branch hides both.
            me = api.driverMe()
        } catch (e: Exception) {
            error = e.message ?: "Erreur réseau"
        }
    }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Gains", style = MaterialTheme.typography.headlineSmall)
        val d = me
        when {
            error != null -> Text(error!!, color = MaterialTheme.colorScheme.error)
            d == null -> CircularProgressIndicator()
            else -> {
                // commissionRate is a fraction: 0.15 keeps 15 % of each fare.
                val completed = rides.filter { it.status == "COMPLETED" }
                // Only COMPLETED rides count; rides with any other status are left out of both the
                // count and the total.
                val fares = completed.sumOf { it.fareFc }
                Text("Solde wallet : ${d.walletBalance} FC", color = MaterialTheme.colorScheme.primary,
                     style = MaterialTheme.typography.titleMedium)
                Text("Courses terminées : ${completed.size}")
                Text("Total des courses : $fares FC")
                Text("Commission : ${(d.commissionRate * 100).roundToInt()} %")
                // Example: fares of 10000 FC at a commissionRate of 0.15 give 10000 × 0.85 = 8500
                // FC, and the result is rounded to the nearest whole FC.
                Text("Net gagné : ${(fares * (1 - d.commissionRate)).roundToInt()} FC",
                     style = MaterialTheme.typography.titleMedium)
            }
        }
    }
}
