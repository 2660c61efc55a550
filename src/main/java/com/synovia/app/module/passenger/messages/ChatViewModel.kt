/*
 * Holds one ride's chat messages as a StateFlow. On creation it fetches the history over REST,
 * connects the shared socket, joins the ride and registers a listener that appends each incoming
 * "ride:msg" payload to the list. send only emits through the socket and leaves the list
 * untouched. onCleared unregisters the listener.
 */
package com.synovia.app.module.passenger.messages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.synovia.app.di.AppContainer
import com.synovia.app.network.ChatMessage
import com.synovia.app.network.SikaApi

import io.socket.emitter.Emitter

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import org.json.JSONObject

/** Chat del ride: lee vía REST y recibe en vivo por socket. */
class ChatViewModel(
    private val api: SikaApi,
    private val container: AppContainer,
    private val rideId: String,
) : ViewModel() {
    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>> = _messages.asStateFlow()

    /**
     * Kept so that onCleared removes this exact listener from the shared socket.
     */
    private var listener: Emitter.Listener? = null

    init {
        load()
        container.socket.connect()
        container.socket.joinRide(rideId)
        listener = Emitter.Listener { args ->
            val obj = (args.firstOrNull() as? JSONObject) ?: return@Listener
            // Absent fields become empty strings via optString, and a blank senderName becomes
            // null.
            val msg = ChatMessage(
                rideId = obj.optString("rideId"),
                senderId = obj.optString("senderId"),
                content = obj.optString("content"),
                sentAt = obj.optString("sentAt"),
                senderName = obj.optString("senderName").takeIf { it.isNotBlank() },
            )
            // Atomic: the socket thread may add while the main thread writes the list.
            _messages.update { it + msg }
        }
        container.socket.on("ride:msg", listener!!)
    }

    private fun load() {
        viewModelScope.launch {
            try {
                // If the call fails, the list keeps its current value.
                _messages.value = api.rideMessages(rideId)
            } catch (e: Exception) {
            }
        }
    }

    fun send(content: String) {
        if (content.isBlank()) return
        // With no session user id, nothing is sent.
        val userId = container.session.userId ?: return
        container.socket.sendRideMessage(rideId, senderId = userId, content = content)
    }

    override fun onCleared() {
        // Only the listener is removed; the socket is not disconnected here.
        listener?.let { container.socket.off("ride:msg", it) }
    }

    /**
     * Fetches the history again and replaces the whole list, like load.
     */
    fun reload() {
        viewModelScope.launch {
            try {
                _messages.value = api.rideMessages(rideId)
            } catch (e: Exception) {
            }
        }
    }
}
