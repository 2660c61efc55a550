/*
 * Shows the signed-out welcome screen: a white, vertically centered column with the logo, the app
 * name, a tagline, two full-width buttons and a closing note. It keeps no state of its own. It
 * reports taps only through the two callbacks: the filled button calls onRegister and the outlined
 * one calls onLogin, so the caller decides where each leads.
 */
package com.synovia.app.platform.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synovia.app.R

/** Accueil non-connecté (logo + 2 CTA). */
@Composable
fun LandingScreen(onRegister: () -> Unit, onLogin: () -> Unit) {
    // The background is applied before the padding, so the white fills the whole screen and the
    // 24.dp inset only pushes the content inward.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null contentDescription makes screen readers skip the logo, and the app name text just
        // below still identifies the screen.
        Image(
            painter = painterResource(id = R.drawable.logo),
            contentDescription = null,
            modifier = Modifier.size(110.dp),
        )
        Spacer(Modifier.height(22.dp))
        // The negative letter spacing of -1.sp tightens the title glyphs.
        Text(
            "Sika",
            style = MaterialTheme.typography.displaySmall,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary,
            letterSpacing = (-1).sp,
        )
        Spacer(Modifier.height(10.dp))
        Text(
            "Gérez votre quotidien autrement,\nen toute sécurité et en toute confiance.",
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The 48.dp gap is the largest spacer (the others are 22, 10, 14 and 20), which sets the
        // buttons apart from the text above.
        Spacer(Modifier.height(48.dp))

        // Both buttons share the same width, 56.dp height and extraLarge shape so they line up, so
        // change them together.
        Button(
            onClick = onRegister,
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = MaterialTheme.shapes.extraLarge,
        ) { Text("Créer un compte") }
        Spacer(Modifier.height(14.dp))
        OutlinedButton(
            onClick = onLogin,
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = MaterialTheme.shapes.extraLarge,
        ) { Text("Connexion") }

        Spacer(Modifier.height(20.dp))
        Text(
            "Chaque action effectuée renforce la confiance\ndes participants de notre écosystème.",
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            letterSpacing = 0.4.sp,
        )
    }
}
