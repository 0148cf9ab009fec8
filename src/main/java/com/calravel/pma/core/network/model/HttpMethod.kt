/*
 * The private constructor limits HTTP methods to the companion's constants, and GET is the only
 * one.
 */
package com.calravel.pma.core.network.model

@JvmInline
value class HttpMethod private constructor(val value: String) {

  companion object {
    val GET = HttpMethod("GET")
  }

}
