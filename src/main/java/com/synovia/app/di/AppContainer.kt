/*
 * Builds shared services from one context and base URL; the API client and the city slug both work
 * through the same session.
 */
package com.synovia.app.di

import android.content.Context
import com.synovia.app.network.ApiClient
import com.synovia.app.network.SikaApi
import com.synovia.app.network.SocketClient
import com.synovia.app.platform.session.SessionManager

class AppContainer(context: Context, baseUrl: String) {
  val session = SessionManager(context)
  private val apiClient = ApiClient(baseUrl = baseUrl, session = session)
  val api: SikaApi = apiClient.sikaApi
  /**
   * Unlike the API client, the socket is given only the base URL, not the session.
   */
  val socket = SocketClient(baseUrl = baseUrl)

  /** City slug kept in the session. */
  var citySlug: String
    get() = session.citySlug
    set(value) { session.citySlug = value }
}
