/*
 * Supplies the app's HttpClient, backed by a new OkHttp client on every call.
 */
package com.calravel.pma.core.network

import com.calravel.pma.core.network.impl.HttpClientOkHttp
import com.calravel.pma.core.network.model.HttpClient
import okhttp3.OkHttpClient

object NetworkModule {

  fun provideHttpClient(): HttpClient {
    return HttpClientOkHttp(OkHttpClient())
  }
}
