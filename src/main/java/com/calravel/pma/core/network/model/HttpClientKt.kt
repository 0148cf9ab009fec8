/*
 * Fetches a URL with a default GET request and returns only the response body.
 */
package com.calravel.pma.core.network.model

fun HttpClient.getString(url: String): String {
  return download(
    HttpRequest(
      url = url
    )
  ).body
}
