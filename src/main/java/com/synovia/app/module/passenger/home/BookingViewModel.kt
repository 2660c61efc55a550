package com.synovia.app.module.passenger.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.synovia.app.network.CompleteRideRequest
import com.synovia.app.network.CurrentRide
import com.synovia.app.network.CurrentRideResponse
import com.synovia.app.network.FareQuote
import com.synovia.app.network.LatLng
import com.synovia.app.network.PassengerMe
import com.synovia.app.network.PlaceSearch
import com.synovia.app.network.PromoProduct
import com.synovia.app.network.QuoteRequest
import com.synovia.app.network.ReferencePoint
import com.synovia.app.network.ReviewRequest
import com.synovia.app.network.RideRequest
import com.synovia.app.network.RideRequestResponse
import com.synovia.app.network.SafetyConfirmRequest
import com.synovia.app.network.SearchRequest
import com.synovia.app.network.SikaApi
import com.synovia.app.network.WalletInfo
import com.synovia.app.network.toUserMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Parcours passager : position (GPS), destination libre OU point de rendez-vous,
 * devis, demande de course.
 */
class BookingViewModel(
    private val api: SikaApi,
    private val onNotify: (title: String, body: String) -> Unit,
    /** Progression du trajet (notification de suivi de course). */
    private val onRideProgress: ((title: String, subtitle: String, progress: Int) -> Unit)? = null,
    private val onRideProgressClear: (() -> Unit)? = null,
    private val citySlug: String = "kinshasa",
) : ViewModel() {

    var currentPosition: LatLng? = null
        private set

    private val _destination = MutableStateFlow<LatLng?>(null)
    val destination: StateFlow<LatLng?> = _destination.asStateFlow()

    /** Résultats de recherche de lieux / quartiers. */
    private val _placeResults = MutableStateFlow<List<PlaceSearch>>(emptyList())
    val placeResults: StateFlow<List<PlaceSearch>> = _placeResults.asStateFlow()

    private val _placeSearching = MutableStateFlow(false)
    val placeSearching: StateFlow<Boolean> = _placeSearching.asStateFlow()

    private val _meetPoint = MutableStateFlow<ReferencePoint?>(null)
    val meetPoint: StateFlow<ReferencePoint?> = _meetPoint.asStateFlow()

    private val _refPoints = MutableStateFlow<List<ReferencePoint>>(emptyList())
    val refPoints: StateFlow<List<ReferencePoint>> = _refPoints.asStateFlow()

    private val _quote = MutableStateFlow<FareQuote?>(null)
    val quote: StateFlow<FareQuote?> = _quote.asStateFlow()

    private val _booking = MutableStateFlow<RideRequestResponse?>(null)
    val booking: StateFlow<RideRequestResponse?> = _booking.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /** Réservation pour un tiers. */
    private val _forOther = MutableStateFlow(false)
    val forOther: StateFlow<Boolean> = _forOther.asStateFlow()

    private val _otherName = MutableStateFlow("")
    val otherName: StateFlow<String> = _otherName.asStateFlow()

    private val _wewas = MutableStateFlow<List<LatLng>>(emptyList())
    val wewas: StateFlow<List<LatLng>> = _wewas.asStateFlow()

    /** Position du wewa sur la carte pendant le suivi live. */
    private val _liveDriver = MutableStateFlow<LatLng?>(null)
    val liveDriver: StateFlow<LatLng?> = _liveDriver.asStateFlow()

    private val _current = MutableStateFlow<CurrentRideResponse?>(null)
    val current: StateFlow<CurrentRideResponse?> = _current.asStateFlow()

    private val _policePhone = MutableStateFlow<String?>(null)
    val policePhone: StateFlow<String?> = _policePhone.asStateFlow()

    private val _emergency = MutableStateFlow<PassengerMe?>(null)
    val emergency: StateFlow<PassengerMe?> = _emergency.asStateFlow()

    /** Course terminée en attente de confirmation d'arrivée. */
    private val _pendingSafety = MutableStateFlow<CurrentRide?>(null)
    val pendingSafety: StateFlow<CurrentRide?> = _pendingSafety.asStateFlow()

    /** Avis post-course à soumettre (après confirmation sécurité). */
    private val _pendingReview = MutableStateFlow(false)
    val pendingReview: StateFlow<Boolean> = _pendingReview.asStateFlow()

    /** Promotions actives. */
    private val _promos = MutableStateFlow<List<PromoProduct>>(emptyList())
    val promos: StateFlow<List<PromoProduct>> = _promos.asStateFlow()

    private val _wallet = MutableStateFlow<WalletInfo?>(null)
    val wallet: StateFlow<WalletInfo?> = _wallet.asStateFlow()

    /** Route le long des routes pour le suivi live. */
    private val _livePath = MutableStateFlow<List<LatLng>>(emptyList())
    val livePath: StateFlow<List<LatLng>> = _livePath.asStateFlow()

    /** ETA recalculé sur tracé réel selon la position live (min). */
    private val _etaMin = MutableStateFlow<Int?>(null)
    val etaMin: StateFlow<Int?> = _etaMin.asStateFlow()

    private val _etaProgress = MutableStateFlow(0f)
    val etaProgress: StateFlow<Float> = _etaProgress.asStateFlow()

    private var routeTotalKm: Double = 0.0
    private var routeTotalMin: Int = 0
    private var lastRouteAt: Long = 0L
    private var lastRouteStatus: String? = null

    private var lastCompletedRideId: String? = null
    private val notified = mutableMapOf<String, String>() // rideId -> dernier statut notifié
    private var pollJob: Job? = null
    private var wewaJob: Job? = null

    /** Appelé quand la position GPS réelle est obtenue. */
    fun onLocation(lat: Double, lon: Double) {
        currentPosition = LatLng(lat, lon)
        // Called on every GPS fix. Polling starts only once, but reference points are reloaded
        // each time.
        startPolling()
        loadReferencePoints()
    }

    /** Chargement home (promos + portefeuille). */
    fun loadHomeExtras() {
        viewModelScope.launch {
            // Failures are ignored and the previous promotions stay displayed.
            try { _promos.value = api.promoProducts() } catch (_: Exception) {}
        }
        refreshWallet()
    }

    fun refreshWallet() {
        viewModelScope.launch {
            // On failure, the previously loaded wallet is kept.
            try { _wallet.value = api.wallet() } catch (_: Exception) {}
        }
    }

    fun setTrackingWewas(enabled: Boolean) {
        if (enabled) {
            startWewasPolling()
        } else {
            // Cancelling and setting the job to null lets a later enable start a new loop.
            wewaJob?.cancel()
            wewaJob = null
            _wewas.value = emptyList()
        }
    }

    fun clearDestination() {
        // Clearing the destination also invalidates everything derived from it: quote, meet point,
        // booking, live route and ETA.
        _destination.value = null
        _quote.value = null
        _meetPoint.value = null
        _error.value = null
        _booking.value = null
        _livePath.value = emptyList()
        _etaMin.value = null
        _etaProgress.value = 0f
    }

    /** Position du wewa reçue en temps réel ; ignorée si elle ne vient pas du wewa assigné. */
    fun applyLivePosition(driverId: String?, lat: Double, lon: Double) {
        // Without a current ride or an assigned driver, there is nothing to track and the position
        // is ignored.
        val ride = _current.value?.ride ?: return
        val assigned = ride.driver?.id ?: return
        // Positions from any driver other than the one assigned to the current ride are dropped,
        // including a null or blank id.
        if (driverId.isNullOrBlank() || driverId != assigned) return
        val pos = LatLng(lat, lon)
        _liveDriver.value = pos
        updateEtaFromPath(pos)
        refreshLiveRoute(force = false)
    }

    /** Initialise les données sécurité (numéro police + contact urgence). */
    fun initSafety() {
        viewModelScope.launch {
            try { _policePhone.value = api.policePhone().phone } catch (_: Exception) {}
            try { _emergency.value = api.passengerMe() } catch (_: Exception) {}
        }
    }

    /** Charge les points de repère locaux via l'API (si la position est connue). */
    fun loadReferencePoints() {
        val pos = currentPosition ?: return
        viewModelScope.launch {
            try {
                _refPoints.value = api.referencePoints(citySlug, pos.lat, pos.lon)
            } catch (_: Exception) {
                // Aucun fallback : la liste reste inchangée si l'API est injoignable.
            }
        }
    }

    /** Interroge la course en cours toutes les 5s pour détecter les changements de statut. */
    private fun startPolling() {
        // A single polling loop runs per ViewModel. Repeated GPS fixes through onLocation do not
        // start more loops.
        if (pollJob != null) return
        pollJob = viewModelScope.launch {
            while (isActive) {
                try {
                    val res = api.currentRide()
                    val prev = _current.value
                    _current.value = res
                    val ride = res?.ride
                    // A new ride id drops the last driver position, so a marker or route from the
                    // previous ride is not reused. This only happens when the ride id is non-null
                    // and differs from the previous one.
                    if (ride?.id != null && ride.id != prev?.ride?.id)
                        _liveDriver.value = null
                    if (ride != null) notifyStatus(ride)
                    if (ride != null && ride.status != "COMPLETED" && ride.status != "CANCELLED_NO_SHOW") {
                        // A status change forces a new route, because the target moves from the
                        // pickup point to the destination. Within the same status, the 12 s
                        // throttle in refreshLiveRoute applies.
                        refreshLiveRoute(force = ride.status != lastRouteStatus)
                        publishRideBar(ride.status)
                    } else {
                        // With no ride, or a ride that is finished or cancelled, the live route,
                        // ETA and progress notification are cleared.
                        _livePath.value = emptyList()
                        _etaMin.value = null
                        _etaProgress.value = 0f
                        onRideProgressClear?.invoke()
                        // Only a completed ride clears the booking, destination and quote. A
                        // no-show cancellation keeps them.
                        if (ride?.status == "COMPLETED") {
                            _booking.value = null
                            _destination.value = null
                            _quote.value = null
                        }
                    }
                    // Course terminée non encore déclarée sûre → déclenche la confirmation d'arrivée.
                    if (ride != null && ride.status == "COMPLETED" && ride.id != null
                        && ride.id != lastCompletedRideId && ride.safetyConfirmed != true) {
                        lastCompletedRideId = ride.id
                        _pendingSafety.value = ride
                    }
                } catch (_: Exception) { /* réseau instable : on réessaie au prochain tick */ }
                // The delay sits outside the try block, so a failed call still waits 5 s before
                // the next attempt.
                delay(5_000)
            }
        }
    }

    private fun startWewasPolling() {
        if (wewaJob?.isActive == true) return
        wewaJob = viewModelScope.launch {
            while (isActive) {
                // When no position is known, the loop ends instead of polling without coordinates.
                val pos = currentPosition ?: break
                try {
                    _wewas.value = api.wewasAround(pos.lat, pos.lon).map { LatLng(it.lat, it.lon) }
                } catch (_: Exception) { }
                delay(8_000)
            }
        }
    }

    /** Notifie une seule fois par statut réel de l'API (jamais de message inventé). */
    private fun notifyStatus(ride: CurrentRide) {
        val rideId = ride.id ?: return
        val status = ride.status ?: return
        // One notification per (ride, status) pair. Repeated polls with an unchanged status return
        // here, so publishRideBar below also only runs on a status change. Entries are never
        // removed from the map.
        if (notified[rideId] == status) return
        notified[rideId] = status
        // The ETA holds only for the leg whose route was last asked for; a new status starts another leg.
        val eta = _etaMin.value.takeIf { status == lastRouteStatus }
        when (status) {
            "MATCHED" -> onNotify("Wewa en route",
                if (eta != null) "Votre wewa arrive dans $eta min." else "Votre wewa arrive — suivez-le sur la carte.")
            "ARRIVED" -> onNotify("Le wewa vous attend", "Votre wewa est arrivé au point de rencontre.")
            "IN_PROGRESS" -> onNotify("Course en cours",
                if (eta != null) "Arrivée dans $eta min." else "Vous êtes en route. Bon voyage avec Sika !")
            "COMPLETED" -> onNotify("Course terminée", "Vous êtes arrivé. Confirmez votre arrivée en sécurité.")
            "CANCELLED_NO_SHOW" -> onNotify("Course annulée", "La course a été annulée (no-show ou délai dépassé).")
            "EARLY_END_PROPOSED" -> onNotify("Arrêt anticipé convenu", "Le trajet sera recalculé au point d'arrêt.")
        }
        publishRideBar(status)
    }

    /** Passager confirme l'arrivée, puis l'avis post-course est proposé. */
    fun confirmArrival(arrivedSafely: Boolean) {
        val ride = _pendingSafety.value ?: return
        val rideId = ride.id ?: return
        viewModelScope.launch {
            // A failed call keeps the prompt open, so the answer can be sent again.
            try { api.safetyConfirm(rideId, SafetyConfirmRequest(arrivedSafely)) } catch (_: Exception) { return@launch }
            _pendingSafety.value = null
            _pendingReview.value = true
        }
    }

    /** Soumet l'avis post-course. */
    fun submitReview(score: Int, comment: String?) {
        // The last completed ride, seen by polling or finished by QR, takes precedence. The current
        // ride id is the fallback.
        val rideId = lastCompletedRideId ?: _current.value?.ride?.id ?: return
        viewModelScope.launch {
            try { api.reviewRide(rideId, ReviewRequest(score, comment)) } catch (_: Exception) { return@launch }
            _pendingReview.value = false
        }
    }

    fun skipReview() { _pendingReview.value = false }

    /** Destination saisie en texte libre (adresse quelconque sans point dans la liste). */
    fun setDestination(lat: Double, lon: Double, label: String? = null) {
        // Every destination change requests a new quote. Without a GPS fix, fetchQuote returns
        // without a request.
        _destination.value = LatLng(lat, lon, label)
        fetchQuote()
    }

    /** Recherche de lieux/quartiers via l'autocompletion serveur (limit 10, requête non vide). */
    fun searchPlaces(query: String) {
        val q = query.trim()
        // A blank query clears the results without calling the server.
        if (q.isEmpty()) { _placeResults.value = emptyList(); _placeSearching.value = false; return }
        _placeSearching.value = true
        viewModelScope.launch {
            try {
                val pos = currentPosition
                // The search still runs without a GPS fix. In that case the coordinates are sent
                // as null.
                _placeResults.value = api.searchPlaces(citySlug, q, pos?.lat, pos?.lon, 10)
            } catch (_: Exception) {
                _placeResults.value = emptyList()
            } finally {
                _placeSearching.value = false
            }
        }
    }

    /** Vide les résultats de recherche (écran fermé ou requête annulée). */
    fun clearSearch() {
        _placeResults.value = emptyList()
        _placeSearching.value = false
    }

    /** Sélection d'un résultat : définit directement la destination GPS et lance le devis. */
    fun pickPlace(place: PlaceSearch) {
        setDestination(place.lat, place.lon, place.name)
        // The quote is launched before the search results are cleared.
        clearSearch()
    }

    /** Remplit la liste avec les lieux proches de la position GPS courante. */
    fun loadNearbyPlaces() {
        val pos = currentPosition ?: return
        viewModelScope.launch {
            try { _placeResults.value = api.searchPlaces(citySlug, null, pos.lat, pos.lon, 8) } catch (_: Exception) {}
        }
    }

    /** Complete la course via le QR scanné (V2). */
    fun completeByQr(rideId: String?, code: String, onError: (String) -> Unit = {}) {
        if (rideId == null) return
        viewModelScope.launch {
            try {
                api.completeRideV2(rideId, CompleteRideRequest(code))
                // Recorded like a completion seen by polling, so the review goes to this ride.
                lastCompletedRideId = rideId
                // The safety confirmation opens right after a successful QR completion, without
                // waiting for the next poll.
                _pendingSafety.value = _current.value?.ride
                // The finished booking leaves the form now: once safety is confirmed, the poll sees no ride to clear it.
                clearDestination()
            } catch (e: Exception) {
                onError(e.toUserMessage("QR invalide"))
            }
        }
    }

    fun setMeetPoint(point: ReferencePoint?) {
        _meetPoint.value = point
        // Changing or removing the meet point requests a new quote for the current destination.
        fetchQuote()
    }

    /** Active/désactive "Pour quelqu'un d'autre". */
    fun setForOther(enabled: Boolean) { _forOther.value = enabled }

    /** Nom du passager pour la course tiers (utilisé si forOther = true). */
    fun setOtherName(name: String) { _otherName.value = name }

    fun clearForOther() {
        _forOther.value = false
        _otherName.value = ""
    }

    fun fetchQuote() {
        // Both the position and the destination are required. Without them, no request is made and
        // the existing quote is left unchanged.
        val pos = currentPosition ?: return
        val dest = _destination.value ?: return
        viewModelScope.launch {
            _loading.value = true
            _error.value = null
            try {
                _quote.value = api.quote(QuoteRequest(
                    city = citySlug,
                    from = pos,
                    to = dest,
                    referencePoint = _meetPoint.value
                ))
                // Garde-fou client (max 10 km).
                if (_quote.value?.overMaxDistance == true) {
                    // The quote is kept while the error is shown, so both are visible at the same
                    // time.
                    _error.value = "Course de plus de 10 km refusée"
                }
            } catch (e: Exception) {
                _error.value = e.toUserMessage("Erreur réseau. Vérifiez votre connexion puis réessayez.")
            } finally { _loading.value = false }
        }
    }

    fun requestRide() {
        val pos = currentPosition ?: return
        val dest = _destination.value ?: return
        viewModelScope.launch {
            _loading.value = true
            _error.value = null
            try {
                // The meet point only provides the departure label. The departure coordinates are
                // always the current GPS position.
                val meetLabel = _meetPoint.value?.name ?: "Position actuelle"
                _booking.value = api.requestRide(RideRequest(
                    city = citySlug,
                    from = pos,
                    to = dest,
                    pickupLabel = meetLabel,
                    forOther = _forOther.value,
                    otherPassengerName = _otherName.value.trim().takeIf { it.isNotBlank() }
                ))
                // Déclenche la recherche ; si aucun wewa n'est trouvé, un message est affiché.
                val req = _booking.value!!
                val search = api.search(req.requestId, SearchRequest(pos))
                // When no driver is found, only the error is set. The booking stays in place.
                if (search.driverIds.isEmpty()) {
                    _error.value = "Aucun wewa disponible pour le moment"
                }
            } catch (e: Exception) {
                _error.value = e.toUserMessage("Impossible de demander la course. Réessayez.")
            } finally { _loading.value = false }
        }
    }

    override fun onCleared() {
        // Clears the ongoing ride notification so it does not outlive the screen.
        onRideProgressClear?.invoke()
        super.onCleared()
    }

    fun refreshEmergency() { initSafety() }

    /** Cible du tracé live : point de prise en charge avant le départ, destination pendant la course. */
    private fun liveTarget(): Pair<LatLng, String>? {
        val cur = _current.value ?: return null
        val ride = cur.ride ?: return null
        val status = ride.status ?: return null
        return when (status) {
            "MATCHED", "ARRIVED" -> {
                // The pickup target is chosen in this order: the chosen meet point, then the
                // departure reported by the server, then the current GPS position.
                val departure = _meetPoint.value?.let { LatLng(it.lat, it.lon) }
                    ?: cur.departureLat?.let { lat ->
                        cur.departureLon?.let { lon -> LatLng(lat, lon) }
                    }
                    ?: currentPosition
                departure?.let { it to status }
            }
            "IN_PROGRESS", "EARLY_END_PROPOSED" -> {
                // The locally chosen destination takes precedence over the arrival reported by the
                // server.
                val dest = _destination.value
                    ?: cur.arrivalLat?.let { lat ->
                        cur.arrivalLon?.let { lon -> LatLng(lat, lon) }
                    }
                dest?.let { it to status }
            }
            else -> null
        }
    }

    private fun refreshLiveRoute(force: Boolean) {
        val driver = _liveDriver.value ?: return
        val (target, status) = liveTarget() ?: return
        val now = System.currentTimeMillis()
        // Routing is requested at most once every 12 s for the same status. Between requests, the
        // ETA is recomputed locally against the cached path. For example, a position 5 s after the
        // last route reuses that path.
        if (!force && status == lastRouteStatus && now - lastRouteAt < 12_000) {
            updateEtaFromPath(driver)
            return
        }
        // The timestamp and status are recorded before the request starts. Positions arriving
        // while it is in flight, or after it fails, stay throttled instead of starting more
        // requests.
        lastRouteAt = now
        lastRouteStatus = status
        // Once the route arrives, the ETA is recomputed from the latest position received at the
        // time of the call.
        viewModelScope.launch {
            try {
                val route = api.route(
                    citySlug,
                    "${driver.lat},${driver.lon}",
                    "${target.lat},${target.lon}",
                )
                // An empty path keeps the previous path, but the distance and duration totals are
                // overwritten in any case.
                if (route.path.isNotEmpty()) _livePath.value = route.path
                routeTotalKm = route.distanceKm
                routeTotalMin = route.durationMin
                updateEtaFromPath(driver)
            } catch (_: Exception) {
                updateEtaFromPath(driver)
            }
        }
    }

    private fun updateEtaFromPath(driver: LatLng) {
        val path = _livePath.value
        // Interpolating along the path needs at least two points and a positive total distance.
        // Otherwise the full route duration is shown as the ETA. If that duration is also 0, the
        // previous ETA is left as it is.
        if (path.size >= 2 && routeTotalKm > 0) {
            val remainingKm = RouteEta.remainingKm(path, driver)
            _etaMin.value = RouteEta.remainingMin(remainingKm, routeTotalKm, routeTotalMin)
            _etaProgress.value = RouteEta.progress(remainingKm, routeTotalKm)
        } else if (routeTotalMin > 0) {
            _etaMin.value = routeTotalMin
        }
        // The ride bar uses the latest polled status, not the status the route was computed for.
        val status = _current.value?.ride?.status
        publishRideBar(status)
    }

    private fun publishRideBar(status: String?) {
        if (status.isNullOrBlank() || status == "COMPLETED" || status == "CANCELLED_NO_SHOW") {
            onRideProgressClear?.invoke()
            return
        }
        val title = when (status) {
            "MATCHED" -> "Wewa en route vers vous"
            "ARRIVED" -> "Le wewa vous attend"
            "IN_PROGRESS" -> "Course en cours"
            "EARLY_END_PROPOSED" -> "Arrêt anticipé"
            else -> "Course Sika"
        }
        val eta = _etaMin.value
        val subtitle = when {
            eta != null -> "$eta min restantes — touchez pour ouvrir Sika"
            else -> "Touchez pour suivre votre course"
        }
        // ARRIVED always shows a full bar. Otherwise the bar shows at least 5 %. For example,
        // etaProgress 0.02 gives 2, which is raised to 5, and 0.734 gives 73.
        val progress = if (status == "ARRIVED") 100
        else (_etaProgress.value * 100).toInt().coerceIn(5, 100)
        onRideProgress?.invoke(title, subtitle, progress)
    }
}
