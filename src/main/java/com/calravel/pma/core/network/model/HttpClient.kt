/*
 * Declares the one blocking operation that turns an HttpRequest into an HttpResponse.
 */
package com.calravel.pma.core.network.model

interface HttpClient {
  fun download(request: HttpRequest): HttpResponse
}
