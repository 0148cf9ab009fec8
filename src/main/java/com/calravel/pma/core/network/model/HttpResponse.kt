/*
 * Exposes a response only through its body, already read as text.
 */
package com.calravel.pma.core.network.model

interface HttpResponse {
  val body: String
}
