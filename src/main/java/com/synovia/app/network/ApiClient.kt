/*
 * Builds the Retrofit service over an OkHttp client with fixed timeouts and an interceptor that
 * adds the session's bearer token. Calls made through sikaApi pass through the interceptor, and
 * JSON is converted with the same createJson settings that ApiError uses to decode error bodies.
 */
package com.synovia.app.network

import com.synovia.app.platform.session.SessionManager
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import kotlinx.serialization.json.Json
import retrofit2.converter.kotlinx.serialization.asConverterFactory

class ApiClient(baseUrl: String, session: SessionManager) {
    private val authInterceptor = Interceptor { chain ->
        val request = chain.request().newBuilder().apply {
            // The token is read again for each request, so signing in or out takes effect without
            // rebuilding the client. With no token, the request goes out without an Authorization
            // header.
            session.token?.let { header("Authorization", "Bearer $it") }
        }.build()
        chain.proceed(request)
    }

    private val okHttp = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(authInterceptor)
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttp)
        .addConverterFactory(
            createJson().asConverterFactory("application/json".toMediaType())
        )
        .build()

    val sikaApi: SikaApi = retrofit.create(SikaApi::class.java)
}

/** Unknown keys are skipped on input; null fields are left out on output, so PATCH bodies stay partial. */
fun createJson(): Json = Json { ignoreUnknownKeys = true; explicitNulls = false }
