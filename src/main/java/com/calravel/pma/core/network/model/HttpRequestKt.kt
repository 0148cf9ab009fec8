/*
 * Configures a fresh HttpRequestBuilder with the given lambda, then builds the request from it.
 */
package com.calravel.pma.core.network.model

fun buildHttpRequest(block: HttpRequestBuilder.() -> Unit): HttpRequest =
  HttpRequestBuilder().apply(block).build()
