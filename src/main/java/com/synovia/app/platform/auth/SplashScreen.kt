/*
 * Shows a full-screen white splash with a pulsing logo and two lines of text, then calls the given
 * callback. One remembered Animatable drives the logo scale: an effect started once pulses it
 * between 1 and 1.12 for about three seconds, settles it at 1, then calls onFinished.
 */
package com.synovia.app.platform.auth

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synovia.app.R

@Composable
fun SplashScreen(onFinished: () -> Unit) {
    val scale = remember { Animatable(1f) }

    // Keyed on Unit, this starts once when the screen enters composition; if the screen leaves
    // first, the coroutine is cancelled and onFinished is not called.
    LaunchedEffect(Unit) {
        // The deadline is checked only between pulses, and each pulse runs its full 280 ms, so the
        // loop can overrun three seconds by up to one pulse.
        val end = System.currentTimeMillis() + 3000
        var toBig = true
        while (System.currentTimeMillis() < end) {
            scale.animateTo(
                targetValue = if (toBig) 1.12f else 1f,
                animationSpec = tween(280, easing = FastOutSlowInEasing)
            )
            toBig = !toBig
        }
        // Whichever pulse the loop ended on, this returns the logo to normal size.
        scale.animateTo(1f, tween(150))
        onFinished()
    }

    Box(
        modifier = Modifier.fillMaxSize().background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The graphics layer applies the scale when drawing, so each frame resizes the 170 dp
            // image without moving the text below.
            Image(
                painter = painterResource(id = R.drawable.logo),
                contentDescription = "Logo Sika",
                modifier = Modifier
                    .size(170.dp)
                    .graphicsLayer { scaleX = scale.value; scaleY = scale.value }
            )

            Spacer(Modifier.height(28.dp))
            Text(
                "Sika",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 40.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-1).sp
            )
            Spacer(Modifier.height(6.dp))
            Text(
                "Sécurité, confiance et fiabilité",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
