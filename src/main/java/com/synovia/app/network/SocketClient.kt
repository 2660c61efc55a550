package com.synovia.app.network

import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import org.json.JSONObject

/**
 * Client temps réel Socket.IO.
 *
 * Événements :
 *  • city:join <slug>  / ride:join <rideId>
 *  • wewa:position  { citySlug, driverId, lat, lon }   (un wewa publie sa position)
 *  • ride:msg       { rideId, senderId, content }      (chat passager ↔ chauffeur)
 *
 * Les écouteurs sont attachés par l’appelant (ex. socket.on("ride:msg") { … }).
 */
class SocketClient(baseUrl: String) {

    /**
     * IO.socket only builds the client; nothing connects until connect() is called.
     */
    private val socket: Socket = IO.socket(baseUrl, IO.Options().apply {
        // With reconnection on, the client retries after drops, but joined rooms are not rejoined
        // by this class.
        reconnection = true
    })

    /**
     * The check keeps a second connect from starting while already connected.
     */
    fun connect() { if (!socket.connected()) socket.connect() }

    fun joinCity(citySlug: String) { socket.emit("city:join", citySlug) }

    fun joinRide(rideId: String) { socket.emit("ride:join", rideId) }

    /**
     * Position goes out as a socket event, separate from the REST publishPosition in SikaApi.
     */
    fun publishPosition(citySlug: String, driverId: String, lat: Double, lon: Double) {
        socket.emit(
            "wewa:position",
            JSONObject()
                .put("citySlug", citySlug)
                .put("driverId", driverId)
                .put("lat", lat)
                .put("lon", lon)
        )
    }

    fun sendRideMessage(rideId: String, senderId: String, content: String) {
        socket.emit(
            "ride:msg",
            JSONObject().put("rideId", rideId).put("senderId", senderId).put("content", content)
        )
    }

    /**
     * Listeners are kept on the socket itself, so off needs the same listener instance that on was
     * given.
     */
    fun on(event: String, listener: Emitter.Listener) { socket.on(event, listener) }

    fun off(event: String, listener: Emitter.Listener) { socket.off(event, listener) }

    /**
     * Leaves the registered listeners in place; they fire again after a later connect.
     */
    fun disconnect() { socket.disconnect() }
}
