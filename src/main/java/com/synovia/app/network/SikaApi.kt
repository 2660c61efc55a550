/*
 * Declares the REST endpoints as a Retrofit interface: each suspend function is one HTTP call
 * whose relative path is resolved against the base URL of the Retrofit instance that builds it.
 * Retrofit fills {placeholders} from @Path arguments, adds @Query arguments to the URL and drops a
 * query entirely when its argument is null, and sends @Body objects through the configured
 * converter. Each declared return type is decoded from the response body; functions returning Unit
 * discard the body. In a coroutine, a non-2xx status surfaces as a thrown HttpException rather
 * than a returned value, so callers must catch around each call.
 */
package com.synovia.app.network

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Le contrat REST de Sika.
 * Chaque méthode suspend = un endpoint.
 */
interface SikaApi {

    // ===== Authentification =====
    @POST("api/auth/otp")
    suspend fun requestOtp(@Body body: OtpRequest): OtpResponse

    /**
     * Returns the same AuthResponse shape as register, login, changePassword and resetPassword, so
     * every credential path ends in one response type.
     */
    @POST("api/auth/verify")
    suspend fun verifyOtp(@Body body: AuthVerifyRequest): AuthResponse

    // ===== Communes métropolitaines =====
    @GET("api/cities/{city}/communes")
    suspend fun cityCommunes(@Path("city") city: String): List<Commune>

    /**
     * lat and lon are non-null here, so both are always sent, unlike the optional coordinates of
     * searchPlaces.
     */
    @GET("api/cities/{city}/reference-points")
    suspend fun referencePoints(
        @Path("city") city: String,
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
    ): List<ReferencePoint>

    // ===== Course =====
    @POST("api/rides/request")
    suspend fun requestRide(@Body body: RideRequest): RideRequestResponse

    /**
     * Takes the quote parameters as a POST body rather than as query parameters.
     */
    @POST("api/pricing/quote")
    suspend fun quote(@Body body: QuoteRequest): FareQuote

    /**
     * Fills {id} from a parameter called requestId, while safetyConfirm fills the same placeholder
     * from rideId; the kind of id each route expects is not distinguished by the type, both being
     * String.
     */
    @POST("api/rides/{id}/search")
    suspend fun search(@Path("id") requestId: String, @Body body: SearchRequest): SearchResponse

    /**
     * Returns Unit, so success is signalled only by the absence of an exception.
     */
    @POST("api/rides/{id}/safety-confirm")
    suspend fun safetyConfirm(@Path("id") rideId: String, @Body body: SafetyConfirmRequest)

    // Géocodage : recherche par texte (q) et/ou par position (lat/lon).
    @GET("api/places/search")
    suspend fun searchPlaces(
        @Query("city") city: String,
        @Query("q") q: String? = null,
        @Query("lat") lat: Double? = null,
        @Query("lon") lon: Double? = null,
        @Query("limit") limit: Int? = null,
    ): List<PlaceSearch>

    // Événement signalé par le chauffeur pendant une course.
    @POST("api/rides/{id}/driver-event")
    suspend fun driverEvent(@Path("id") rideId: String, @Body body: DriverEvent)

    // Tracé routier entre from et to.
    @GET("api/routing")
    suspend fun route(
        @Query("city") city: String,
        @Query("from") from: String,
        @Query("to") to: String,
    ): RoadRoute

    // Devis de livraison d'un magasin vers une position.
    @GET("api/stores/{id}/delivery-quote")
    suspend fun deliveryQuote(
        @Path("id") storeId: String,
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
    ): DeliveryQuote

    /**
     * Takes no arguments, so which account's balance comes back is not chosen by anything in this
     * call.
     */
    @GET("api/tokens")
    suspend fun tokenBalance(): TokensBalance

    @GET("api/rides/current")
    suspend fun currentRide(): CurrentRideResponse

    /**
     * Hits the same URL as completeRideV2 but sends no body and ignores the response; the two
     * differ only in body and in what is decoded.
     */
    @POST("api/rides/{id}/complete")
    suspend fun completeRide(@Path("id") rideId: String)

    // Variante V2 : avec corps de requête et réponse détaillée.
    @POST("api/rides/{id}/complete")
    suspend fun completeRideV2(@Path("id") rideId: String, @Body body: CompleteRideRequest): CompleteRideResponse

    // Détail d'une commande magasin.
    @GET("api/orders/{id}")
    suspend fun orderDetail(@Path("id") orderId: String): StoreOrder

    // ===== Wallet =====
    @GET("api/wallet")
    suspend fun wallet(): WalletInfo

    /**
     * Both filters are required, so the agent list is always narrowed by city and provider
     * together.
     */
    @GET("api/wallet/agents")
    suspend fun walletAgents(@Query("city") city: String, @Query("provider") provider: String): List<MobileMoneyAgent>

    @POST("api/wallet/topup")
    suspend fun walletTopUp(@Body body: WalletTopUpRequest): WalletOpResult

    /**
     * The reference is placed in the path and URL-encoded by Retrofit, so characters such as a
     * slash stay part of the one segment.
     */
    @GET("api/wallet/topup/reference/{reference}/available")
    suspend fun referenceAvailable(@Path("reference") reference: String): ReferenceAvailability

    // Courses des drivers.
    @GET("api/drivers/rides")
    suspend fun driverRides(): List<DriverRide>

    // Profil du driver connecté.
    @GET("api/drivers/me")
    suspend fun driverMe(): DriverMe

    // Inscription d'un driver.
    @POST("api/drivers/register")
    suspend fun registerDriver(@Body body: DriverRegisterRequest): DriverMe

    // Publie la position du driver.
    @POST("api/drivers/position")
    suspend fun publishPosition(@Body body: PositionRequest)

    // Position du magasin.
    @POST("api/stores/me/location")
    suspend fun setStoreLocation(@Body body: StoreLocationRequest): StoreDto

    // Auth par email.
    @POST("api/auth/email/otp")
    suspend fun emailOtp(@Body body: EmailOtpRequest): EmailOtpResponse

    /**
     * Unlike verifyOtp, this returns VerifyEmailResponse rather than AuthResponse.
     */
    @POST("api/auth/email/verify")
    suspend fun verifyEmail(@Body body: VerifyEmailRequest): VerifyEmailResponse

    @POST("api/auth/register")
    suspend fun register(@Body body: RegisterRequest): AuthResponse

    @POST("api/auth/login")
    suspend fun login(@Body body: LoginRequest): AuthResponse

    @POST("api/auth/change-password")
    suspend fun changePassword(@Body body: ChangePasswordRequest): AuthResponse

    @POST("api/auth/reset-password")
    suspend fun resetPassword(@Body body: ResetPasswordRequest): AuthResponse

    /**
     * Shares its path with updateEmergencyContact, which PATCHes it and decodes the returned
     * PassengerMe.
     */
    @GET("api/passenger/me")
    suspend fun passengerMe(): PassengerMe

    // Contact à alerter en cas d'urgence.
    @PATCH("api/passenger/me")
    suspend fun updateEmergencyContact(@Body body: EmergencyContactRequest): PassengerMe

    // Lien de partage d'une course.
    @POST("api/rides/{rideId}/share")
    suspend fun shareRide(@Path("rideId") rideId: String): ShareLinkResponse

    // Numéro de la police.
    @GET("api/security/police-phone")
    suspend fun policePhone(): PolicePhoneResponse

    // ===== Magasins =====
    @GET("api/stores")
    suspend fun listStores(@Query("type") type: String): List<StoreDto>

    /**
     * Decodes into the same StoreDto used by listStores and the merchant endpoints.
     */
    @GET("api/stores/{id}")
    suspend fun storeDetail(@Path("id") storeId: String): StoreDto

    // ===== Promotions =====
    @GET("api/stores/promos")
    suspend fun promoProducts(): List<PromoProduct>

    // ===== Avis =====
    // Avis d'une course.
    @POST("api/rides/{id}/review")
    suspend fun reviewRide(@Path("id") rideId: String, @Body body: ReviewRequest): ReviewStats

    // Avis d'une commande magasin.
    @POST("api/orders/{id}/review")
    suspend fun reviewOrder(@Path("id") orderId: String, @Body body: OrderReviewRequest): OrderReviewResponse

    // ===== Commandes magasin =====
    @POST("api/orders")
    suspend fun placeOrder(@Body body: PlaceOrderRequest): StoreOrder

    /**
     * myOrders, marketOrders, myMarketOrders and merchantOrders all decode to List<StoreOrder>;
     * only the route decides which orders come back.
     */
    @GET("api/orders")
    suspend fun myOrders(): List<StoreOrder>

    // Historique des courses du passager.
    @GET("api/rides/history")
    suspend fun rideHistory(): List<PassengerRideRequest>

    // ===== Chat (passager ↔ driver) =====
    @GET("api/rides/{rideId}/messages")
    suspend fun rideMessages(@Path("rideId") rideId: String): List<ChatMessage>

    // ===== Wewas à proximité =====
    @GET("api/passengers/wewas/around")
    suspend fun wewasAround(
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("radius") radius: Int = 3000,
    ): List<WewaAround>

    // ===== Marché partagé magasins → wewa =====
    @GET("api/market/orders")
    suspend fun marketOrders(): List<StoreOrder>

    /**
     * Sends no body; the order id alone selects the target, and the decoded StoreOrder from the
     * response is returned.
     */
    @POST("api/market/orders/{id}/accept")
    suspend fun acceptMarket(@Path("id") orderId: String): StoreOrder

    /**
     * Same shape as acceptMarket: the action is named by the last path segment, not by a body.
     */
    @POST("api/market/orders/{id}/pickup")
    suspend fun pickupMarket(@Path("id") orderId: String): StoreOrder

    /**
     * Same shape as acceptMarket and pickupMarket, with "delivered" as the final path segment.
     */
    @POST("api/market/orders/{id}/delivered")
    suspend fun deliverMarket(@Path("id") orderId: String): StoreOrder

    @GET("api/market/orders/mine")
    suspend fun myMarketOrders(): List<StoreOrder>

    // ===== Espace magasin (rôle store) =====
    @GET("api/stores/me")
    suspend fun merchantStore(): StoreDto

    @PATCH("api/stores/me")
    suspend fun patchStore(@Body body: StorePatchRequest): StoreDto

    // Horaires du magasin.
    @PATCH("api/stores/me/hours")
    suspend fun saveStoreHours(@Body body: StoreHoursRequest): StoreDto

    @GET("api/stores/me/orders")
    suspend fun merchantOrders(): List<StoreOrder>

    /**
     * Unlike the market routes, the change requested is carried in OrderStatusRequest rather than
     * in the path.
     */
    @POST("api/stores/me/orders/{id}/status")
    suspend fun advanceOrder(
        @Path("id") orderId: String,
        @Body body: OrderStatusRequest,
    ): StoreOrder

    @GET("api/stores/me/products")
    suspend fun merchantProducts(): List<StoreProduct>

    /**
     * Returns the StoreProduct decoded from the response.
     */
    @POST("api/stores/me/products")
    suspend fun createProduct(@Body body: StoreProductCreate): StoreProduct

    /**
     * PATCH with StoreProductPatch; the decoded StoreProduct from the response is returned.
     */
    @PATCH("api/stores/me/products/{id}")
    suspend fun patchProduct(
        @Path("id") productId: String,
        @Body body: StoreProductPatch,
    ): StoreProduct

    /**
     * Returns Unit, so the response body is ignored and only an exception signals failure.
     */
    @DELETE("api/stores/me/products/{id}")
    suspend fun deleteProduct(@Path("id") productId: String)

    @Multipart
    @POST("api/uploads")
    suspend fun upload(@Part file: MultipartBody.Part): UploadResponse

    // ===== B2B =====
    @GET("api/organization")
    suspend fun organization(): OrganizationInfo

    /**
     * Shares CreateShipmentRequest with createB2bShipment, so the same body can be priced here and
     * then submitted there.
     */
    @POST("api/b2b/quote")
    suspend fun b2bQuote(@Body body: CreateShipmentRequest): PriceQuote

    @POST("api/b2b/shipments")
    suspend fun createB2bShipment(@Body body: CreateShipmentRequest): B2bShipment

    /**
     * With the default null status the query key is omitted from the URL altogether rather than
     * sent empty.
     */
    @GET("api/b2b/shipments")
    suspend fun b2bShipments(@Query("status") status: String? = null): B2bShipmentList

    /**
     * The tracking number is URL-encoded into a single path segment.
     */
    @GET("api/b2b/track/{trackingNumber}")
    suspend fun b2bTrack(@Path("trackingNumber") trackingNumber: String): B2bTrackResult

    /**
     * Decodes into SettlementDue; settleB2b below takes no body.
     */
    @GET("api/b2b/organization/settlement-due")
    suspend fun b2bSettlementDue(): SettlementDue

    // Règlement du solde de l'organisation.
    @POST("api/b2b/organization/settle")
    suspend fun settleB2b(): SettlementResult

    // Export CSV des expéditions : corps brut (pas du JSON).
    @GET("api/b2b/organization/export/shipments.csv")
    suspend fun exportShipmentsCsv(): ResponseBody

    // ===== B2B — litiges et notes =====
    @POST("api/b2b/shipments/{id}/dispute")
    suspend fun openB2bDispute(@Path("id") id: String, @Body body: OpenDisputeRequest): B2bDisputeResult

    /**
     * Shares the {id} path form of openB2bDispute, with the rating carried in RateShipmentRequest.
     */
    @POST("api/b2b/shipments/{id}/rate")
    suspend fun rateB2bShipment(@Path("id") id: String, @Body body: RateShipmentRequest): B2bRatingResult
}
