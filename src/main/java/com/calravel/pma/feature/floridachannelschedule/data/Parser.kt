package com.calravel.pma.feature.floridachannelschedule.data

import kotlinx.serialization.json.Json

/** Reads the channel schedule feed (JSON); fields this app doesn't use are skipped. */
internal class Parser {
  /**
   * New fields in the feed don't break parsing. Missing ones take the defaults in Response.
   */
  private val json = Json { ignoreUnknownKeys = true }

  fun parse(body: String): Response = json.decodeFromString(Response.serializer(), body)
}
