/*
 * Collects request fields in mutable form, then turns them into an HttpRequest through build().
 */
package com.calravel.pma.core.network.model

import java.util.LinkedHashMap

class HttpRequestBuilder {
  /**
   * Must be assigned before build(), or Kotlin throws UninitializedPropertyAccessException.
   */
  lateinit var url: String
  var method: HttpMethod = HttpMethod.GET
  val headers: MutableMap<String, String> = LinkedHashMap()

  fun build(): HttpRequest {
    return HttpRequest(
      url = url,
      method = method,
      headers = headers
    )
  }
}
