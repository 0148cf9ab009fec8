/*
 * Describes a request; the method defaults to GET and the headers to none.
 */
package com.calravel.pma.core.network.model

data class HttpRequest(
  val url: String,
  val method: HttpMethod = HttpMethod.GET,
  val headers: Map<String, String> = emptyMap()
)
