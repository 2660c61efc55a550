package com.synovia.app

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.synovia.app.network.ApiClient
import com.synovia.app.network.AuthResponse
import com.synovia.app.network.LatLng
import com.synovia.app.network.RegisterRequest
import com.synovia.app.network.SikaApi
import com.synovia.app.platform.session.SessionManager
import java.io.File
import kotlin.concurrent.thread
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf

/**
 * The stand-in backend (stubs/server), started once per JVM on a free port of this machine;
 * `sika.baseUrl` points MainActivity at it.
 */
object StandIn {
    val baseUrl: String by lazy {
        val process = ProcessBuilder("node", File("stubs/server/server.js").absolutePath)
            .redirectErrorStream(true)
            .apply { environment()["PORT"] = "0" }
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val lines = process.inputStream.bufferedReader()
        val port = generateSequence { lines.readLine() }
            .firstOrNull { it.startsWith("stand-in listening on port ") }
            ?.substringAfterLast(' ')
            ?: error("The stand-in server did not start: run npm ci --prefix stubs/server")
        thread(isDaemon = true) { lines.forEachLine { } }
        "http://localhost:$port/".also { System.setProperty("sika.baseUrl", it) }
    }

    private val http = OkHttpClient()

    /** A back-office act of the stand-in (routes outside /api); returns the response body. */
    fun admin(path: String, json: String = "{}"): String {
        val request = Request.Builder().url(baseUrl + "admin/" + path)
            .post(json.toRequestBody("application/json".toMediaType())).build()
        return http.newCall(request).execute().use { check(it.isSuccessful) { "$path: ${it.code}" }; it.body!!.string() }
    }

    /** The app's own client, signed in as [session]'s user. */
    fun api(session: SessionManager = SessionManager(ApplicationProvider.getApplicationContext())): SikaApi =
        ApiClient(baseUrl, session).sikaApi

    /** The app's client for another actor than the stored session's (own prefs file), by its [auth]. */
    fun apiAs(auth: AuthResponse): SikaApi = api(SessionManager(object : ContextWrapper(ApplicationProvider.getApplicationContext()) {
        override fun getSharedPreferences(name: String, mode: Int) = super.getSharedPreferences(name + auth.userId, mode)
    }).apply { token = auth.token })

    fun newPhone() = "+2438" + (1..8).joinToString("") { Random.nextInt(10).toString() }

    /** Registers a new account of [accountType] through the API; returns the phone and the answer. */
    fun register(accountType: String, password: String = "secret123"): Pair<String, AuthResponse> {
        val phone = newPhone()
        val org = accountType in setOf("RESTAURANT", "EPICERIE", "BUSINESS")
        val response = runBlocking {
            api(SessionManager(ApplicationProvider.getApplicationContext())).register(
                RegisterRequest(
                    accountType = accountType, firstName = "Test", lastName = accountType.lowercase(),
                    phone = phone, email = "${phone.drop(1)}@example.com", sex = "MALE",
                    birthDate = "1990-01-01", citySlug = "kinshasa", communeSlug = "gombe",
                    password = password, confirmPassword = password,
                    businessName = if (org) "Maison $accountType" else null,
                    address = if (org) "10 avenue du Commerce" else null,
                    motoPlate = if (accountType == "WEWA") "7623-AH" else null,
                    motoBrand = if (accountType == "WEWA") "TVS" else null,
                ),
            )
        }
        return phone to response
    }
}

/** Starts the stand-in before the activity does; put it before the compose rule (order = 0). */
open class StandInRule : TestWatcher() {
    override fun starting(description: Description) {
        StandIn.baseUrl
    }

    /** Runs what the app left on the main looper before Robolectric clears it; left there, the next test never gets idle. */
    override fun finished(description: Description) {
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Before the activity starts, registers a fresh account of [accountType] and stores its session. */
class SignedIn(private val accountType: String) : StandInRule() {
    lateinit var phone: String
    lateinit var auth: AuthResponse
    val session by lazy { SessionManager(ApplicationProvider.getApplicationContext()) }

    override fun starting(description: Description) {
        super.starting(description)
        val (phone, auth) = StandIn.register(accountType)
        this.phone = phone
        this.auth = auth
        session.save(auth, phone)
    }
}

/**
 * MainActivity under a Compose rule whose effects (rememberCoroutineScope, LaunchedEffect) resume on the
 * test's main thread, as they do on the device's main thread.
 */
@OptIn(ExperimentalTestApi::class)
fun sikaComposeRule() = createAndroidComposeRule(MainActivity::class.java, effectContext = StandardTestDispatcher())

/**
 * Waits until a node with [text] shows, running the main looper as it goes so that answers posted to
 * Dispatchers.Main (view models) land.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) {
    waitUntil(timeoutMillis) {
        shadowOf(Looper.getMainLooper()).idle()
        onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }
}

/** Waits for [text], then taps it. */
fun ComposeTestRule.tap(text: String) {
    waitForText(text)
    onNodeWithText(text).performClick()
}

/** The location permission, GPS on and a fix of [at] taken now. */
fun locate(at: LatLng) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
        latitude = at.lat; longitude = at.lon; time = System.currentTimeMillis()
    })
}

/** Whether the app posted a notification titled [title] (and saying [text], when given). */
fun notified(title: String, text: String? = null) = shadowOf(ApplicationProvider.getApplicationContext<Application>().getSystemService(NotificationManager::class.java))
    .allNotifications.any {
        it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title &&
            (text == null || it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == text)
    }
