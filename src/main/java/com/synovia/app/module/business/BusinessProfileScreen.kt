/*
 * Renders the business profile screen from the session held in the console context: it reads the
 * phone number and role at composition, shows them in an account card, adds a fixed card of
 * shipping conditions, and ends with a logout button. The screen keeps no state of its own, and
 * logging out is handed entirely to ctx.onLogout.
 */
package com.synovia.app.module.business

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.synovia.app.platform.dashboard.ConsoleContext

@Composable
fun BusinessProfileScreen(ctx: ConsoleContext) {
    val phone = ctx.container.session.phone
    val role = ctx.container.session.role
    // The column fills the whole screen, which the weighted spacer below depends on to push the
    // button down; children are spaced 12.dp apart.
    Column(
        Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Mon entreprise", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text("Compte B2B", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                // A null phone is shown as a dash instead of the text "null".
                Text("Téléphone : ${phone ?: "—"}")
                // Only the role "BUSINESS" (any case, as in AccountType.fromAuth) counts as active;
                // a null or any other role shows "Inactif".
                Text("Statut : ${if (role.equals("BUSINESS", true)) "Organisation (livraison de colis)" else "Inactif"}")
            }
        }

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text("Expédition", fontWeight = FontWeight.SemiBold)
                Text(
                    "Les objets prioritaires (documents) peuvent être confiés en petite enveloppe sécurisée. " +
                        "Les colis soumis à consignation spéciale sont acceptés uniquement selon les conditions en vigueur.",
                )
            }
        }

        // Weight 1f gives this spacer all height left over in the full-size column, so the logout
        // button sits at the bottom whatever the cards' height.
        Spacer(Modifier.weight(1f))

        // The click goes straight to ctx.onLogout, and error-container colors set this button
        // apart from the rest of the screen.
        Button(
            onClick = ctx.onLogout,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.errorContainer,
                contentColor = MaterialTheme.colorScheme.onErrorContainer,
            ),
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Déconnexion")
        }
    }
}
