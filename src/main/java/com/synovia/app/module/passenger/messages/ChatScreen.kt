/*
 * Renders one ride's chat thread with a text field for new messages. The list comes from
 * ChatViewModel.messages, collected as Compose state, so each new list it emits recomposes the
 * thread, while the draft text is held locally in the composable. Each message is placed right or
 * left by comparing its senderId with the session's userId, and the send button passes the draft
 * to vm.send and then clears it.
 */
package com.synovia.app.module.passenger.messages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.synovia.app.core.time.RelativeTime
import com.synovia.app.di.AppContainer

/** Fil de discussion d'une course avec le wewa : historique REST, messages en direct par socket. */
@Composable
fun ChatScreen(container: AppContainer, rideId: String, title: String) {
    // The initializer runs only when the current ViewModelStoreOwner has no ChatViewModel yet, so
    // rideId is taken once at creation and the same instance survives recomposition and
    // configuration changes.
    val vm: ChatViewModel = viewModel(factory = viewModelFactory { initializer { ChatViewModel(container.api, container, rideId) } })
    val messages = vm.messages.collectAsState()
    // Plain remember keeps the draft across recomposition but not across a configuration change.
    val text = remember { mutableStateOf("") }
    val me = container.session.userId

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
        // weight(1f) gives the list all the height left after the title and the input row, which
        // keeps that row at the bottom.
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // With no messages the placeholder is the only item, since items() adds nothing for an
            // empty list.
            if (messages.value.isEmpty()) item(content = ChatScreenParts.emptyThread)
            items(messages.value) { m ->
                // Mes messages à droite, ceux du wewa à gauche.
                val mine = m.senderId == me
                Column(Modifier.fillMaxWidth(), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
                    Card(colors = if (mine) CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                        else CardDefaults.cardColors()) {
                        Column(Modifier.padding(10.dp)) {
                            // The sender name appears only on the other side's bubbles, and not at
                            // all when senderName is null.
                            if (!mine) m.senderName?.let { Text(it, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold) }
                            Text(m.content)
                            Text(RelativeTime.format(m.sentAt), style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(text.value, { text.value = it }, Modifier.weight(1f),
                placeholder = ChatScreenParts.messagePlaceholder)
            // Un texte vide n'envoie rien (voir ChatViewModel.send).
            IconButton(onClick = { vm.send(text.value); text.value = "" },
                content = ChatScreenParts.sendIcon)
        }
    }
}
